/* Stand-in for the UC game SDK (sign-in and billing service; not rebuilt): the members this game calls. */
package cn.uc.gamesdk.info;

/**
 * Plain holder; this stub's pay() only logs it, keeps it and reads the amount, so no other field
 * changes the answer.
 */
public class PaymentInfo {
    private String roleId;
    private String roleName;
    private String transactionNumCP;
    private String notifyUrl;
    private float amount;

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setTransactionNumCP(String transactionNumCP) {
        this.transactionNumCP = transactionNumCP;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public float getAmount() {
        return amount;
    }

    @Override
    public String toString() {
        return "role=" + roleId + "/" + roleName + ", cpOrder=" + transactionNumCP + ", notifyUrl=" + notifyUrl
                + ", amount=" + amount;
    }
}
