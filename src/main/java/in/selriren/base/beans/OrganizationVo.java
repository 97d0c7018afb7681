/*
 * Read-only organization name and server IP; the id field has no getter.
 */
package in.selriren.base.beans;

public class OrganizationVo {
    private int id;
    private String organizationName;
    private String serverIp;

    public String getOrganizationName() {
        return organizationName;
    }

    public String getServerIp() {
        return serverIp;
    }
}
