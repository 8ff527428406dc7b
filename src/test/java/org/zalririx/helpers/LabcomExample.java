/*
 * Drives the app end to end under Robolectric and prints what each native-facing helper does.
 * launch() turns the package's launch intent into its activity class and builds it through its
 * lifecycle, and start() then calls each nanohelpers entry point in turn, logging the visible
 * outcome. answer() and playDevice() act as the system and the remote device. Each permission
 * request must be answered before the next one is made, and playDevice must run before bondDevice.
 * LabcomTest reuses these members through a static import.
 */
package org.zalririx.helpers;

import static android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES;
import static android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.Log;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLog;

/** The start: launches the app from its manifest and plays its native code and the outside world. */
@RunWith(RobolectricTestRunner.class)
public class LabcomExample {
  static final String MAC = "00:11:22:33:44:55";
  /**
   * The two longs are the high and low 64 bits of each 128-bit UUID.
   */
  static final UUID SERVICE = new UUID(0x180d, 1), CHARACTERISTIC = new UUID(0x2a37, 1);

  static Activity launch() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    // The package manager picks the activity the manifest marks as launcher, so the test follows
    // the manifest rather than naming a class.
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Class<?> type = Class.forName(launch.getComponent().getClassName());
    // setup() runs create, start and resume, so the native library loaded in onCreate is in place
    // before any helper is called.
    return Robolectric.buildActivity(type.asSubclass(Activity.class), launch).setup().get();
  }

  /** Answers the last permission request as the system does: the first permission, then the others. */
  static void answer(Activity activity, int first, int others) {
    // The request arrives as a started activity. This call takes the next unconsumed one from the
    // queue, so any earlier started intents must already have been read.
    Intent request = shadowOf(activity).getNextStartedActivity();
    String[] names = request.getStringArrayExtra(EXTRA_REQUEST_PERMISSIONS_NAMES);
    int[] results = new int[names.length];
    Arrays.fill(results, others);
    // This needs at least one name. For three names with first DENIED and others GRANTED, the
    // results are [DENIED, GRANTED, GRANTED].
    results[0] = first;
    // Delivering this as the request's result makes the framework call the activity's permission
    // callback with these names and results.
    shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
        .putExtra(EXTRA_REQUEST_PERMISSIONS_NAMES, names).putExtra(EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
  }

  /** Plays a BLE device that accepts the connection and offers one service with one characteristic. */
  static void playDevice() {
    ShadowBluetoothDevice device = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC));
    // With this set, createBond on this device reports success.
    device.setCreatedBond(true);
    // The interceptor runs when something connects to GATT on this device.
    device.setGattConnectionInterceptor(gatt -> {
      BluetoothGattService service = new BluetoothGattService(SERVICE, 0);
      service.addCharacteristic(new BluetoothGattCharacteristic(CHARACTERISTIC, 0, 0));
      shadowOf(gatt).addDiscoverableService(service);
      // The service is added before the connection is reported, so a discovery that starts on
      // connect finds it.
      shadowOf(gatt).notifyConnection(MAC);
    });
  }

  private static void log(Object message) {
    Log.i("LabcomExample", String.valueOf(message));
  }

  @Test
  public void start() throws Exception {
    // Every Log call, including the helpers' own, is echoed to standard output.
    ShadowLog.stream = System.out;
    Activity activity = launch();
    log(activity.getComponentName());

    nanohelpers.requestPermission(activity);
    answer(activity, PERMISSION_GRANTED, PERMISSION_GRANTED);
    nanohelpers.requestPermission_2(activity);
    answer(activity, PERMISSION_GRANTED, PERMISSION_GRANTED);
    nanohelpers.requestPermission_3(activity);
    // The first permission is refused and the rest are granted.
    answer(activity, PERMISSION_DENIED, PERMISSION_GRANTED);

    nanohelpers.activateBluetooth();
    log("Bluetooth on: " + BluetoothAdapter.getDefaultAdapter().isEnabled());
    nanohelpers.deactivateBluetooth();
    log("Bluetooth on: " + BluetoothAdapter.getDefaultAdapter().isEnabled());

    // This writes a minimal PDF header so that a real file sits at the path.
    File report = Files.write(new File(activity.getFilesDir(), "report.pdf").toPath(), "%PDF-1.4\n".getBytes()).toFile();
    nanohelpers.openPDF(activity, report.getPath());
    // The intent started here is the chooser that openPDF launched.
    log(shadowOf(activity).getNextStartedActivity().getExtras());
    nanohelpers.sharePDF(activity, report.getPath());
    log(shadowOf(activity).getNextStartedActivity().getExtras());

    // No activity is passed, so the helper acts on the activity it tracks, which is the one
    // launched above.
    nanohelpers.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    log("orientation: " + activity.getRequestedOrientation());

    playDevice();
    nanohelpers.bondDevice(activity, MAC);
    log("bond state: " + BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC).getBondState());
  }
}
