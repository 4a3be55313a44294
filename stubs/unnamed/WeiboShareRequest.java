// Stand-in for the old Weibo SDK's send-message request.
package unnamed;

public class WeiboShareRequest {
    public String transaction;
    public WeiboMessage message;
}
