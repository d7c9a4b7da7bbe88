/*
 * Mutable holder for one device's id and two base64 strings, which the service turns into JSON for
 * the scan-result and received-data callbacks.
 */
package fentania.android.buletooth;

public class DeviceInfo
{
    /**
     * Defaults are id 0 and empty strings. An empty base64BroadcastData is left out of the
     * scan-result JSON.
     */
    private Long id=0L;
    private  String base64BroadcastData="";
    private  String base64Data="";

    public DeviceInfo()
    {

    }

    public void Setid(Long value)
    {
        id=value;
    }

    public Long Getid()
    {
        return id;
    }

    public void Setbase64BroadcastData(String value)
    {
        base64BroadcastData=value;
    }

    public String Getbase64BroadcastData()
    {
        return base64BroadcastData;
    }

    public void Setbase64Data(String value)
    {
        base64Data=value;
    }

    public String Getbase64Data()
    {
        return base64Data;
    }
}
