/*
 * An Activity subclass that adds no members, so it behaves as a plain Activity.
 */
package com.ixreno.net;

import android.app.Activity;

public class Webnet extends Activity{
}
