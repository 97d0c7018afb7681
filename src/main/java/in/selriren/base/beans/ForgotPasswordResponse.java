/*
 * Read-only id and two validity flags. All three are boxed, so any of them may be null and
 * unboxing would throw.
 */
package in.selriren.base.beans;

public class ForgotPasswordResponse {
    private Integer id;
    private Boolean validMobileNumber;
    private Boolean validEmail;

    public Integer getId() {
        return id;
    }

    public Boolean getValidMobileNumber() {
        return validMobileNumber;
    }

    public Boolean getValidEmail() {
        return validEmail;
    }
}
