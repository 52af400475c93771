/*
 * Fetches a technician's completed tasks from a remote API and lists them in a RecyclerView whose
 * item taps do nothing. onCreate replaces the parent's main content with the notification layout,
 * warns if offline, installs an empty adapter and starts GetTeknisiTaskCompleteAsyn. The task
 * reads the employee id from shared preferences in the background. Its onPostExecute parses the
 * JSON reply and swaps in an adapter built from the rows. The shared progress dialog is created in
 * the task's constructor, shown before the request and dismissed after parsing.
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

import imm.immprogram.com.Lib.ListTaskTeknisiCompleteApi;
import imm.immprogram.com.R;
import imm.immprogram.com.adapter.PimproTaskAdapter;
import imm.immprogram.com.data.PimproTaskData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeknisiListWorkCompleteActivity extends TeknisiActivity{

    /**
     * Created by the GetTeknisiTaskCompleteAsyn constructor and dismissed at the end of its
     * onPostExecute; it is null before that.
     */
    ProgressDialog dialog;
	
	protected RecyclerView mRecyclerView;
    protected RecyclerView.Adapter mAdapter;
    protected RecyclerView.LayoutManager mLayoutManager;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setTitle("Daftar Pekerjaan Selesai");
       	
        // A top margin of one action bar height keeps the list below the bar.
        int top = getActionBarHeight();
        RelativeLayout.LayoutParams recyclerViewlayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	recyclerViewlayoutParams.setMargins(0, top, 0, 0);
   	
    	// Reinserting at the same index keeps the new content in the old content's slot; a
    	// following sibling, if present, is removed as well.
    	int viewIndex = parent.indexOfChild(viewContentMain);
    	parent.removeView(viewContentMain);
    	
    	if (parent.getChildAt(viewIndex+1)!=null)
    	{
    		parent.removeViewAt(viewIndex+1);
    	}
    	
    	viewContentMain = getLayoutInflater().inflate(R.layout.notification,parent,false);
    	parent.addView(viewContentMain,viewIndex);
        
        // When offline, OK replaces this screen with a new instance. The fetch below still runs.
        if (!isOnline()){
 		   DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
 			    @Override
 			    public void onClick(DialogInterface dialog, int which) {
 			        switch (which){
 			        case DialogInterface.BUTTON_POSITIVE:
 				        dialog.dismiss();
 				        Intent moveToControlBoard = new Intent(getBaseContext(), TeknisiListWorkCompleteActivity.class);
 				    	startActivity(moveToControlBoard);
 				    	finish();
 			            break;
 			        }
 			    }
 			};
 			AlertDialog.Builder builder = new AlertDialog.Builder(this);
 			builder.setCancelable(false);
 			builder.setMessage("Tidak dapat tersambung dengan koneksi internet. Pilih OK untuk memuat ulang halaman ini.")
 					.setPositiveButton("OK", dialogClickListener)
 					.show();
 	   	}
        
        mRecyclerView = findViewById(R.id.notif_recycler_view);
        mRecyclerView.setHasFixedSize(true);                
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Stays empty until the fetch finishes, when onPostExecute installs a new adapter with the
        // results.
        mAdapter = new PimproTaskAdapter(new ArrayList<PimproTaskData>());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutParams(recyclerViewlayoutParams);
        
        ((PimproTaskAdapter) mAdapter).setOnItemClickListener(new PimproTaskAdapter.MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
            }
         });
        
        GetTeknisiTaskCompleteAsyn asyn = new GetTeknisiTaskCompleteAsyn();
		asyn.execute();
	}
    
	@Override
	public void onBackPressed() {
        this.finish();
        Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}
	
	/*function internet connection - start*/
	private boolean isOnline() {
        ConnectivityManager cm =
            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                return true;
        }
        return false;

	}
	/*function internet connection - end*/
	
	class  GetTeknisiTaskCompleteAsyn extends AsyncTask<String, Void, String>{

		public GetTeknisiTaskCompleteAsyn() {
			dialog = new ProgressDialog(TeknisiListWorkCompleteActivity.this);
		}
		
		@Override
		protected void onPreExecute(){
	        dialog.setCanceledOnTouchOutside(false);
			dialog.setTitle("IMM Program");
			dialog.setMessage("Load daftar pekerjaan selesai...");
			dialog.show();
		}
		
		@Override
		protected String doInBackground(String... arg0) {
			
			//search user id
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			// Takes the sixth colon-separated field (index 5) of the stored "User" value as the
			// employee id; a value with fewer fields throws here, on the background thread.
			String pegawai_master_id = preferences.getString("User","").split(":")[5];
			
			ListTaskTeknisiCompleteApi task = new ListTaskTeknisiCompleteApi();
			task.fill_attributes(pegawai_master_id);			
			// The raw response string goes to onPostExecute unchanged.
			return task.execute();
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println(result);
			ArrayList<PimproTaskData> results = new ArrayList<PimproTaskData>();
			
			// If the reply is not JSON or lacks any of "listtask", "status" or "error_detail", the
			// catch below handles it by showing a toast, and the empty list stays.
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
							// Joins address and city, so "X" and "Y" give "X , Y".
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
						// Any status other than "success" (in any letter case) yields a single row
						// that carries the error text in its date field.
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
			// Runs after the try/catch, so the dialog closes whatever the outcome.
			dialog.dismiss();
		}
	}

}
