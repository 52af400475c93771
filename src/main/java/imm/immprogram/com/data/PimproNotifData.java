/*
 * Holds one notification row's values as strings, filled by setters; PimproNotifAdapter reads
 * title, summary and date, and every field stays null until its setter runs.
 */
package imm.immprogram.com.data;

/**
 * One row of a notification list, as the API's listlog item gives it.
 */
public class PimproNotifData {
    /**
     * Separate from schedule_id and pimpro_jadwal_header_id; the adapter looks rows up by list
     * position rather than by any of these.
     */
    private String id;
    private String schedule_id;
    private String username;
    private String title;
    private String summary;
    private String content;
    /**
     * Kept as text; the adapter shows it as it arrives, with no parsing or formatting.
     */
    private String date;
    private String pimpro_jadwal_header_id;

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

    public void setUsername(String username) {
        this.username = username;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPimpro_jadwal_header_id() {
        return pimpro_jadwal_header_id;
    }

    public void setPimpro_jadwal_header_id(String pimpro_jadwal_header_id) {
        this.pimpro_jadwal_header_id = pimpro_jadwal_header_id;
    }
}
