/*
 * Checks each nanohelpers entry point against an app that is freshly launched before every test.
 * Each test calls a helper and plays the system's or the device's side through LabcomExample's
 * members. It then asserts on activity state, the Bluetooth adapter, started intents, or ShadowLog
 * lines. Assertions on exact log lists rely on nothing else logging under that tag during the
 * test.
 */
package org.zalririx.helpers;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.zalririx.helpers.LabcomExample.*;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;
import java.io.File;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LabcomTest {
  private Activity activity;

  @Before
  public void launchApp() throws Exception {
    activity = launch();
  }

  private static List<String> log(String tag) {
    // This returns the messages logged under one tag, in the order they were logged.
    return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
  }

  @Test
  public void manifestLaunchesNanoactivity() {
    // This holds only while the manifest's launcher activity is nanoactivity.
    assertEquals(nanoactivity.class, activity.getClass());
  }

  @Test
  public void firstPermissionOfEachGroupDecidesTheReportedStatus() {
    nanohelpers.requestPermission(activity);
    answer(activity, PERMISSION_GRANTED, PERMISSION_DENIED);
    nanohelpers.requestPermission_2(activity);
    answer(activity, PERMISSION_DENIED, PERMISSION_GRANTED);
    nanohelpers.requestPermission_3(activity);
    // a dismissed request comes back empty
    shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
    // The first group is granted then denied, giving status 1. The second is denied then granted,
    // giving 0. The cancelled third has no results and also gives 0. So only each group's first
    // permission counts.
    assertEquals(List.of("permissionResult 1234 status 1", "permissionResult 1235 status 0",
        "permissionResult 1236 status 0"), log("labcom"));
  }

  @Test
  public void screenOrientationTurnsTheLatestActivity() throws Exception {
    nanohelpers.setScreenOrientation(SCREEN_ORIENTATION_LANDSCAPE);
    assertEquals(SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    // A second launch adds a newer activity. The next call must turn only that one and leave the
    // first in landscape.
    Activity second = launch();
    nanohelpers.setScreenOrientation(SCREEN_ORIENTATION_PORTRAIT);
    assertEquals(SCREEN_ORIENTATION_PORTRAIT, second.getRequestedOrientation());
    assertEquals(SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
  }

  @Test
  public void bluetoothSwitchesOnAndOff() {
    nanohelpers.activateBluetooth();
    assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
    nanohelpers.deactivateBluetooth();
    assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
  }

  @Test
  public void openingAndSharingShowTheReportChooser() {
    File report = new File(activity.getFilesDir(), "report.pdf");
    nanohelpers.openPDF(activity, report.getPath());
    nanohelpers.sharePDF(activity, report.getPath());
    // openPDF and sharePDF each start one chooser. They are read in start order and must match.
    for (int i = 0; i < 2; i++) {
      Intent chooser = shadowOf(activity).getNextStartedActivity();
      Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
      assertEquals("Open Report", chooser.getStringExtra(Intent.EXTRA_TITLE));
      // The grant flag is checked on the chooser itself, not on the wrapped view intent.
      assertTrue((chooser.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
      // No file is written here, because only the path matters. Uri.fromFile gives a file URI for
      // it.
      assertEquals(Uri.fromFile(report), view.getData());
      assertEquals("application/pdf", view.getType());
      assertEquals(Intent.ACTION_VIEW, view.getAction());
    }
  }

  @Test
  public void bondingConnectsDiscoversAndListsTheServices() {
    playDevice();
    nanohelpers.bondDevice(activity, MAC);
    assertEquals(BluetoothDevice.BOND_BONDED, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC).getBondState());
    // containsAll is used because the helper may log other lines under this tag during connect and
    // discovery.
    assertTrue(log("nanohelpers").containsAll(List.of("Found Service: " + SERVICE, "Found Characteristic: " + CHARACTERISTIC)));
  }

  @Test
  public void bondingWithoutAdapterLogsAndReturns() {
    // With Bluetooth unsupported, BluetoothAdapter.getDefaultAdapter() returns null. bondDevice
    // must log exactly one line and stop there.
    ShadowBluetoothAdapter.setIsBluetoothSupported(false);
    nanohelpers.bondDevice(activity, MAC);
    assertEquals(List.of("bondDevice() failed: mBluetoothAdapter null"), log("nanohelpers"));
  }
}
