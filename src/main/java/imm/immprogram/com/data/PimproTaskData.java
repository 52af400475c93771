/*
 * Holds one job row as ten string fields with a getter and setter each; nothing is validated or
 * converted, so dates, statuses and types stay as the text given and any field is null until set.
 */
package imm.immprogram.com.data;

/**
 * One row of a job list, as the API's listtask item gives it.
 */
public class PimproTaskData {
    private String id;
    private String schedule_id;
    /**
     * Customer name, address and phone are three independent strings with no format checks.
     */
    private String cust_name;
    private String cust_address;
    private String cust_phone;
    private String description_first;
    private String description_last;
    private String type;
    /**
     * Plain text, so sorting or comparing rows by it follows string order, not time order.
     */
    private String date;
    /**
     * No fixed set of values is enforced here; comparing it is up to the caller.
     */
    private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSchedule_id() {
        return schedule_id;
    }

    public void setSchedule_id(String schedule_id) {
        this.schedule_id = schedule_id;
    }

    public String getCust_name() {
        return cust_name;
    }

    public void setCust_name(String cust_name) {
        this.cust_name = cust_name;
    }

    public String getCust_address() {
        return cust_address;
    }

    public void setCust_address(String cust_address) {
        this.cust_address = cust_address;
    }

    public String getCust_phone() {
        return cust_phone;
    }

    public void setCust_phone(String cust_phone) {
        this.cust_phone = cust_phone;
    }

    public String getDescription_first() {
        return description_first;
    }

    public void setDescription_first(String description_first) {
        this.description_first = description_first;
    }

    public String getDescription_last() {
        return description_last;
    }

    public void setDescription_last(String description_last) {
        this.description_last = description_last;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
