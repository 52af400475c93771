/*
 * Loads a technician's task list from a remote API and shows it in a RecyclerView, opening a task
 * screen when a suitable item is tapped. onCreate swaps the parent's main content for the
 * notification layout, warns if offline, installs an empty adapter and then starts
 * GetTeknisiTaskAsyn. The task reads the employee id from shared preferences on a background
 * thread. Its onPostExecute parses the JSON reply on the UI thread and replaces the adapter with
 * the parsed rows. The progress dialog field is created by the task's constructor, shown in
 * onPreExecute and dismissed at the end of onPostExecute.
 */
package imm.immprogram.com.teknisi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import imm.immprogram.com.Lib.ListTaskTeknisiApi;
import imm.immprogram.com.R;
import imm.immprogram.com.adapter.PimproTaskAdapter;
import imm.immprogram.com.data.PimproTaskData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeknisiListWorkActivity extends TeknisiActivity{

	/**
	 * Shared with GetTeknisiTaskAsyn, which creates, shows and dismisses it; it stays null until
	 * that task is constructed.
	 */
	ProgressDialog dialog;
	
	protected RecyclerView mRecyclerView;
    protected RecyclerView.Adapter mAdapter;
    protected RecyclerView.LayoutManager mLayoutManager;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setTitle("Daftar Pekerjaan");
        
 	   	// The top margin equals the action bar height, which pushes the list down by the height of
 	   	// the bar.
 	   	int top = getActionBarHeight();
 	   	RelativeLayout.LayoutParams recyclerViewlayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
 	 	recyclerViewlayoutParams.setMargins(0, top, 0, 0);
    	
        // The new content goes in at the old content's index, so it keeps the same position among
        // the parent's children. The sibling right after it is also removed when one exists.
        int viewIndex = parent.indexOfChild(viewContentMain);
        parent.removeView(viewContentMain);
        
        if (parent.getChildAt(viewIndex+1)!=null)
        {
        	parent.removeViewAt(viewIndex+1);
        }
        
        viewContentMain = getLayoutInflater().inflate(R.layout.notification,parent,false);
        parent.addView(viewContentMain,viewIndex);
        
        // When offline, a dialog that cannot be dismissed without OK is shown. OK replaces this
        // screen with a new instance, and the fetch below still runs.
        if (!isOnline()){
 		   DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
 			    @Override
 			    public void onClick(DialogInterface dialog, int which) {
 			        switch (which){
 			        case DialogInterface.BUTTON_POSITIVE:
 				        dialog.dismiss();
 				        Intent moveToControlBoard = new Intent(getBaseContext(), TeknisiListWorkActivity.class);
 				    	startActivity(moveToControlBoard);
 				    	finish();
 			            break;  	            
 			        }
 			    }
 			};
 			AlertDialog.Builder builder = new AlertDialog.Builder(this);
 			builder.setCancelable(false);
 			builder.setMessage("Tidak dapat tersambung dengan koneksi internet. Pilih OK untuk memuat ulang halaman ini.").setPositiveButton("OK", dialogClickListener)
 			    .show();
 	   	}
        
        mRecyclerView = findViewById(R.id.notif_recycler_view);
        mRecyclerView.setHasFixedSize(true);                
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Starts with an empty list so the view has an adapter before the fetch returns;
        // onPostExecute later replaces it with a new adapter holding the results.
        mAdapter = new PimproTaskAdapter(new ArrayList<PimproTaskData>());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutParams(recyclerViewlayoutParams);
        
        ((PimproTaskAdapter) mAdapter).setOnItemClickListener(new PimproTaskAdapter.MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
            	PimproTaskData obj = ((PimproTaskAdapter) mAdapter).getDataById(position);                        
            	// Only rows that pass all three checks open the task screen: an id is set, the
            	// schedule id is neither null nor the text "null", and the status is "pending" in
            	// any letter case. Every other row only logs a message.
            	if  (obj.getId()!=null && obj.getSchedule_id()!=null && !obj.getSchedule_id().equalsIgnoreCase("null") && obj.getStatus().equalsIgnoreCase("pending")){
                        Intent moveToControlBoard = new Intent(getBaseContext(), TeknisiDoTaskActivity.class);
                		moveToControlBoard.putExtra("jadwal_header_id", obj.getId());
                		moveToControlBoard.putExtra("schedule_id", obj.getSchedule_id());
                		// The extras carry the header id, the schedule id and a fixed
                		// referenceActivity tag. This screen is finished so it does not stay on
                		// the back stack.
                		moveToControlBoard.putExtra("referenceActivity", "teknisiWork");                		
        		    	startActivity(moveToControlBoard);
        		    	finish();           		
            	}else{
            		System.out.println("unable click menu item RecyclerView");
            	}     
            }
         });
        
        GetTeknisiTaskAsyn asyn = new GetTeknisiTaskAsyn();
		asyn.execute();
	}

	/**
	 * Back finishes this screen and then sends the user to the device home screen instead of an
	 * earlier screen of the app.
	 */
	@Override
	public void onBackPressed() {
        this.finish();
        Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}
	
	/*function internet connection - start*/
	private boolean isOnline() {
        ConnectivityManager cm =(ConnectivityManager) 	        getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                return true;
        }
        return false;

	}
	/*function internet connection - end*/
	
	class  GetTeknisiTaskAsyn extends AsyncTask<String, Void, String>{

		public GetTeknisiTaskAsyn() {
			dialog = new ProgressDialog(TeknisiListWorkActivity.this);
		}
		
		@Override
		protected void onPreExecute(){
	        dialog.setCanceledOnTouchOutside(false);
			dialog.setTitle("IMM Program");
			dialog.setMessage("Load daftar pekerjaan...");
			dialog.show();
		}
		
		@Override
		protected String doInBackground(String... arg0) {	
			
			//search user id
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			// The stored "User" value must have at least six colon-separated fields; the sixth
			// (index 5) is taken as the employee id, and fewer fields throw
			// ArrayIndexOutOfBoundsException here on the background thread.
			String pegawai_master_id = preferences.getString("User","").split(":")[5];
			
			ListTaskTeknisiApi task = new ListTaskTeknisiApi();
			task.fill_attributes(pegawai_master_id);
			// Returns the API's raw response text, which onPostExecute parses on the UI thread.
			return task.execute();    
		}

		@Override
		protected void onPostExecute(String result) {		
			System.out.println(result);
			ArrayList<PimproTaskData> results = new ArrayList<PimproTaskData>();
			
			// All three keys "listtask", "status" and "error_detail" must exist even on success. A
			// missing key or an unparseable reply jumps to the catch, which shows a toast and
			// leaves the empty list in place.
			try {		
				JSONObject json = new JSONObject(result);
				if (json!=null){
					JSONArray arr_result = json.getJSONArray("listtask");					
					String status = json.getString("status");
					String error_detail = json.getString("error_detail");
					if (status.equalsIgnoreCase("success")){					
						for (int i=0; i<arr_result.length(); i++){
							JSONObject json_data = arr_result.getJSONObject(i);
							PimproTaskData dataobj =new PimproTaskData();
							dataobj.setId(json_data.getString("id"));
							dataobj.setSchedule_id(json_data.getString("schedule_id"));
							dataobj.setCust_name(json_data.getString("cust_name"));
							// Address and city are joined with " , ", so "X" and "Y" become "X ,
							// Y".
							dataobj.setCust_address(json_data.getString("cust_address") + " , " +json_data.getString("cust_city"));
							dataobj.setCust_phone(json_data.getString("cust_phone"));
							dataobj.setDescription_first(json_data.getString("description_first"));
							dataobj.setDescription_last(json_data.getString("description_last"));
							dataobj.setType(json_data.getString("type"));							
							dataobj.setDate(json_data.getString("date"));
							dataobj.setStatus(json_data.getString("status"));
							results.add(dataobj);
						}
						
						mRecyclerView.setLayoutManager(mLayoutManager);
				        mAdapter = new PimproTaskAdapter(results);
				        mRecyclerView.setAdapter(mAdapter);
					}else{
						// On a non-success status, one row is shown whose date field holds the
						// error text and whose other fields are left unset.
						String error = json.getString("error_detail");
						PimproTaskData dataobj =new PimproTaskData();
						dataobj.setDate(error);
						results.add(dataobj);
						
						mRecyclerView.setLayoutManager(mLayoutManager);
				        mAdapter = new PimproTaskAdapter(results);
				        mRecyclerView.setAdapter(mAdapter);
					}
				}
			} catch (Exception e) {	
				e.printStackTrace();
				Toast.makeText(getBaseContext(), "Error ,please contact administrator",
                    Toast.LENGTH_SHORT).show();
		    }	
			// Placed after the try/catch so the progress dialog is dismissed on success, on an
			// error status and on a parse failure alike.
			dialog.dismiss();
		}
	}

}
