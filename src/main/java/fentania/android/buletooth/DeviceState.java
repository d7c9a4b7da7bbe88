/*
 * Pairs a device id with a state text, which DeviceManager sets to bind or unbind before sending
 * it to the service.
 */
package fentania.android.buletooth;

public class DeviceState {
    private Long id = 0L;
    private String state = "";

    public void Setid(Long value)
    {
        id = value;
    }
    public Long Getid()
    {
        return id;
    }

    public void SetState(String value)
    {
        state = value;
    }

    public String GetState()
    {
        return state;
    }
}
