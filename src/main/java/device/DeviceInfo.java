/*
 * A mutable holder of six string fields describing a device, with a readable toString for logging.
 */
package device;

public final class DeviceInfo {

    public String dpId;
    public String rdsId;
    public String rdsVer;
    public String dc;
    public String mi;
    public String mc;

    @Override
    public String toString() {
        // Each field is quoted in the output, and a null field prints as the text null;
        // pidDataType has no backing field and always prints as null.
        return "DeviceInfo{" +
                "dpId='" + dpId + '\'' +
                ", rdsId='" + rdsId + '\'' +
                ", rdsVer='" + rdsVer + '\'' +
                ", dc='" + dc + '\'' +
                ", mi='" + mi + '\'' +
                ", mc='" + mc + '\'' +
                ", pidDataType='" + null + '\'' +
                '}';
    }
}
