// Stand-in for the JPush (JiGuang) Android SDK 3.x (cn.jpush.android, not served on Maven Central):
// a notification to show on this device.
package cn.jpush.android.data;

public class JPushLocalNotification {
    private String title;
    private String content;
    private long notificationId;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setNotificationId(long notificationId) {
        this.notificationId = notificationId;
    }

    public long getNotificationId() {
        return notificationId;
    }
}
