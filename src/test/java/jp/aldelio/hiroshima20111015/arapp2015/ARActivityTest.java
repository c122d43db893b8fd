/*
 * Robolectric tests for the AR screen. They send fake magnetic and accelerometer events through
 * the shadow SensorManager so that DirectionManager, a shared singleton, reports chosen headings
 * and tilts. Tests that need tags to move let the activity's draw thread run in real time while
 * the main looper is idled, so that work posted to it runs. Private members of the activity, its
 * draw thread and its views are reached by reflection. Every test ends by pausing the activity,
 * which stops the sensor listeners and, per the draw-thread test, finishes that thread.
 */
package jp.aldelio.hiroshima20111015.arapp2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ARActivityTest.ShadowRealSleep.class)
public class ARActivityTest {

    /** SystemClock.sleep waits, as on a device: Robolectric's only moves its clock, and the draw thread would spin. */
    @Implements(SystemClock.class)
    public static class ShadowRealSleep extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                // Thread.sleep clears the interrupt flag when it throws, and setting the flag
                // again keeps the interrupt visible to the sleeping thread.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * These are the titles loaded from the default-locale files. The notes give the distance and
     * bearing from the position that the first test sets.
     */
    private static final String STUDENTS = "Memorial Tower to the Mobilized Students";   // 45 m away, bearing 14°
    private static final String REST_HOUSE = "Rest House";                                // 192 m, bearing 342°
    private static final String MOTHER = "Statue of Mother and Child in the Storm";       // 103 m, bearing 235°

    private final SensorManager mSensorManager =
            (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    /**
     * Both sensors must be added to the manager before the activity resumes; without them
     * DirectionManager.start returns false, as the compass test checks.
     */
    private final Sensor mAccelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor mMagneticField = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);

    @Test
    @Config(qualifiers = "xxhdpi")
    public void arViewTagsThePlacesAheadAndOpensATappedOne() throws Exception {
        MainActivityTest.setLocation(34.392, 132.45445);
        ActivityController<ARActivity> controller = openFromTheMap();
        ARActivity activity = controller.get();
        face(0);

        InfoTagView students = tag(activity, STUDENTS);
        InfoTagView restHouse = tag(activity, REST_HOUSE);
        // Tags change through the draw thread, so the test waits up to a second before asserting.
        drawUntil(() -> students.getVisibility() == View.VISIBLE && restHouse.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, students.getVisibility());
        assertEquals(View.VISIBLE, restHouse.getVisibility());
        // 235° lies far outside the view when facing north.
        assertEquals(View.INVISIBLE, tag(activity, MOTHER).getVisibility());
        // 342° is 18° left of north while 14° is right of it, so the rest house tag starts further
        // left.
        assertTrue(restHouse.getLeft() < students.getLeft());
        // Facing north, the view spans -21° to 21°, so the tag at 14° sits 0.83 of the way across.
        assertTrue(students.getLeft() > activity.findViewById(R.id.camera_preview).getWidth() / 2);
        face(300);   // the tower is now 74° to the right, past the view's edge
        drawUntil(() -> students.getVisibility() != View.VISIBLE);
        assertEquals(View.INVISIBLE, students.getVisibility());
        // The subtitle shows the distance in whole metres, and the pattern accepts 40 to 49 around
        // the expected 45 m.
        String subtitle = ((TextView) students.findViewById(R.id.text_subtitle)).getText().toString();
        assertTrue(subtitle, subtitle.matches("4\\d m"));
        // A ViewGroup draws its last child on top, and the tower, the nearest place at 45 m, is
        // expected there.
        ViewGroup tags = activity.findViewById(R.id.ar_contents);
        assertEquals(STUDENTS, ((InfoTagView) tags.getChildAt(tags.getChildCount() - 1)).getTitle());

        students.performClick();
        // Tapping a tag starts the detail screen with that place's name and description in a
        // parcel.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        HtmlContents contents = intent.getParcelableExtra(MainActivity.PARCEL_CONTENTS);
        assertEquals(STUDENTS, contents.name);
        assertEquals(students.getDescription(), contents.description);

        activity.findViewById(R.id.button_back).performClick();
        assertTrue(activity.isFinishing());
        controller.pause();
    }

    @Test
    public void tagsStayHiddenWithoutALocationAndBeyond500Metres() throws Exception {
        ActivityController<ARActivity> controller = openFromTheMap();
        // No location has been set in this test yet, so every tag must stay hidden whichever way
        // the phone faces.
        face(250);
        drawFor(controller.get(), 500);
        // From this point 250° is west-south-west, toward the park, so the distance is what keeps
        // the tags hidden.
        MainActivityTest.setLocation(34.3975, 132.4753);   // about 2 km east-north-east of the park, facing it
        drawFor(controller.get(), 500);
        controller.pause();
    }

    @Test
    public void tagsTakeTheirColourOrLightRedWithADarkerSubtitleAndTheirIcon() {
        // The colours are already in place right after setup, with no location, sensors or drawing
        // needed.
        ActivityController<ARActivity> controller = Robolectric.buildActivity(ARActivity.class).setup();
        InfoTagView flame = tag(controller.get(), "Flame of Peace");
        InfoTagView students = tag(controller.get(), STUDENTS);
        assertEquals(0xFFFFE082, background(flame, R.id.text_title));
        // The subtitle is the title colour with each channel 50 lower: 255, 224 and 130 become
        // 205, 174 and 80.
        assertEquals(Color.argb(255, 205, 174, 80), background(flame, R.id.text_subtitle));
        // The tower's tag falls back to the light red colour resource.
        assertEquals(controller.get().getResources().getColor(R.color.tagview_light_red), background(students, R.id.text_title));
        // The image view's URL and loader are private fields, so they are read by reflection.
        assertEquals("file:///android_asset/icons/heiwa_wo_inoru.png", ReflectionHelpers.getField(flame.findViewById(R.id.imageview), "mUrl"));
        assertNotNull(ReflectionHelpers.getField(flame.findViewById(R.id.imageview), "mImageLoader"));
        controller.pause();
    }

    @Test
    public void cameraViewRunsTheBackCameraPreviewAndFocusesOnTouch() {
        // A back-facing camera mounted at 90° becomes id 0, so the activity finds a camera.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        ActivityController<ARActivity> controller = Robolectric.buildActivity(ARActivity.class).setup();
        CameraView view = (CameraView) ((ViewGroup) controller.get().findViewById(R.id.camera_preview)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // The test calls the callback that CameraView registered by hand, in the order a surface
        // goes through: created, changed, destroyed.
        SurfaceHolder.Callback callback = holder.getCallbacks().iterator().next();

        callback.surfaceCreated(holder);
        Camera camera = ReflectionHelpers.getField(view, "mCamera");
        // At display rotation 0 this is (90 - 0 + 360) % 360 = 90.
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        Camera.Parameters parameters = camera.getParameters();
        shadowOf(parameters).addSupportedPreviewSize(1280, 720);
        shadowOf(parameters).addSupportedPreviewSize(176, 144);
        // After a 4:3 surface and then a portrait 720x1280 one, the preview is expected to end at
        // 640x480 and to be running.
        callback.surfaceChanged(holder, 0, 600, 450);
        callback.surfaceChanged(holder, 0, 720, 1280);
        assertEquals(640, camera.getParameters().getPreviewSize().width);
        assertEquals(480, camera.getParameters().getPreviewSize().height);
        assertTrue(shadowOf(camera).isPreviewing());

        // A touch-down anywhere on the preview asks the camera to autofocus.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        callback.surfaceDestroyed(holder);
        assertTrue(shadowOf(camera).isReleased());
        controller.pause();
    }

    @Test
    public void withoutACameraTheDialogShowsAndOkCloses() {
        ActivityController<ARActivity> controller = Robolectric.buildActivity(ARActivity.class).setup();
        // No camera info was added, so the activity finds no back camera and shows a warning
        // dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(controller.get().getString(R.string.camera_disabled), shadowOf(dialog).getMessage());
        ViewGroup tags = controller.get().findViewById(R.id.ar_contents);
        // The tags are still built, 13 of them, one for each place in the default-locale files.
        assertEquals(13, tags.getChildCount());
        assertFalse(controller.get().isFinishing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's click reaches the dialog's listener through a handler message, so the
        // looper must idle before the activity finishes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        controller.pause();
    }

    @Test
    public void aDrawThreadFinishedBeforeItRunsStillEnds() throws Exception {
        ActivityController<ARActivity> controller = Robolectric.buildActivity(ARActivity.class).setup();
        // ARDrawThread is an inner class, so it is built by reflection with the activity as its
        // enclosing instance.
        Thread thread = ReflectionHelpers.callConstructor(
                Class.forName(ARActivity.class.getName() + "$ARDrawThread").asSubclass(Thread.class),
                ClassParameter.from(ARActivity.class, controller.get()));
        ReflectionHelpers.callInstanceMethod(thread, "finish");   // as onPause does, right after onResume
        thread.start();
        // A thread that ignored the earlier finish call would still be alive after the two-second
        // wait.
        thread.join(2000);
        assertFalse(thread.isAlive());
        controller.pause();
    }

    @Test
    public void compassReadsHeadingAndTiltWhileResumedAndNamesTheQuarter() {
        DirectionManager compass = DirectionManager.getInstance();
        ActivityController<ARActivity> controller = Robolectric.buildActivity(ARActivity.class).setup();
        // start returns false while the manager holds no sensors.
        assertFalse(compass.start(controller.get(), null));

        addSensors();
        // Pausing and resuming lets the activity start the compass again, now with both sensors
        // present.
        controller.pause().resume();
        face(90);
        face(270);
        tilt(-30);
        // A tilt of -30° comes back as 360 - 30 = 330.
        assertEquals(330, compass.getDirectionTilt(), 0.1);
        controller.pause();
        // Pausing removes every listener the compass had registered.
        assertTrue(shadowOf(mSensorManager).getListeners().isEmpty());

        assertEquals("north", compass.getDirectionString(10));
        assertEquals("east", compass.getDirectionString(100));
        assertEquals("south", compass.getDirectionString(200));
        assertEquals("west", compass.getDirectionString(300));
        // 350° wraps back to north.
        assertEquals("north", compass.getDirectionString(350));
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void placementTakesBearingByQuadrantAndClampsTiltTo10To80() {
        ActivityController<ARActivity> controller = Robolectric.buildActivity(ARActivity.class).setup();
        ARActivity activity = controller.get();
        // calculateAngle takes two latitude and longitude pairs and returns radians clockwise from
        // north. A point 1° north and 1° east reads as 45°.
        assertEquals(45.0, bearing(activity, 1, 1), 1e-9);
        assertEquals(135.0, bearing(activity, -1, 1), 1e-9);
        assertEquals(225.0, bearing(activity, -1, -1), 1e-9);
        assertEquals(315.0, bearing(activity, 1, -1), 1e-9);
        // Points on the axes give 0 for due north and 180 for due south.
        assertEquals(0.0, bearing(activity, 1, 0), 1e-9);
        assertEquals(180.0, bearing(activity, -1, 0), 1e-9);

        addSensors();
        controller.pause().resume();
        float[] pitches = {2, 8, 45, 82, 88};
        int[] borders = new int[pitches.length];
        for (int i = 0; i < pitches.length; i++) {
            tilt(pitches[i]);
            // calculateMapBorderY is private, so it is called by reflection after each tilt.
            borders[i] = ReflectionHelpers.callInstanceMethod(activity, "calculateMapBorderY");
        }
        // 2° and 8° give the same border, as do 82° and 88°, because the tilt is clamped to
        // 10..80; between those limits the border grows with the tilt.
        assertEquals(borders[0], borders[1]);
        assertEquals(borders[3], borders[4]);
        assertTrue(borders[1] < borders[2] && borders[2] < borders[3]);
        controller.pause();
    }

    /** Starts the app, lets the map set up, and taps its AR button. */
    private ActivityController<ARActivity> openFromTheMap() {
        addSensors();
        MainActivity main = MainActivityTest.start();
        MainActivityTest.mapOf(main);
        main.findViewById(R.id.button_ar).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ARActivity.class.getName(), intent.getComponent().getClassName());
        // The AR activity is built from the intent the map screen started, and then its window is
        // given focus.
        return Robolectric.buildActivity(ARActivity.class, intent).setup().windowFocusChanged(true);
    }

    private void addSensors() {
        shadowOf(mSensorManager).addSensor(mAccelerometer);
        shadowOf(mSensorManager).addSensor(mMagneticField);
    }

    /** The phone held upright, its camera facing the heading in degrees. */
    private void face(double heading) {
        double radians = Math.toRadians(heading);
        // Gravity lies along y (the phone upright), and the field's horizontal part points to
        // magnetic north. At heading 90, x = -30 and z = 0, so north is to the left and the
        // camera, looking along -z, faces east. The -35 on y is the field's downward dip.
        send(new float[] {(float) (-30 * Math.sin(radians)), -35, (float) (-30 * Math.cos(radians))}, new float[] {0, 9.81f, 0});
        // Each heading is checked at once, so a wrong reading fails here rather than in a later
        // visibility check.
        assertEquals(heading, DirectionManager.getInstance().getDirectionDegree(), 0.01);
    }

    /** The phone facing north, its top tilted back by the degrees. */
    private void tilt(double degrees) {
        double pitch = Math.toRadians(degrees);
        // With the field fixed to the north, gravity moves from y to z as the top tilts back. At
        // 30°, y = 9.81·cos 30° ≈ 8.50 and z ≈ 4.91.
        send(new float[] {0, -35, -30}, new float[] {0, (float) (9.81 * Math.cos(pitch)), (float) (9.81 * Math.sin(pitch))});
    }

    private void send(float[] magneticField, float[] acceleration) {
        // Each event goes to every listener the shadow manager holds.
        shadowOf(mSensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(mMagneticField).setValues(magneticField).build());
        shadowOf(mSensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(mAccelerometer).setValues(acceleration).build());
    }

    /** Lets the draw thread run until the condition holds, for a second at most. */
    private static void drawUntil(BooleanSupplier done) throws InterruptedException {
        // 50 rounds of 20 ms give the one-second limit, and idling the looper runs work posted to
        // the main thread. Reaching the limit is not a failure here; the caller's assertions
        // decide.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Lets the draw thread run and checks that it shows no tag. */
    private static void drawFor(ARActivity activity, long millis) throws InterruptedException {
        ViewGroup tags = activity.findViewById(R.id.ar_contents);
        // The check runs every 20 ms until the time is up, so a tag shown even briefly fails the
        // test.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < tags.getChildCount(); i++) {
                assertEquals(View.INVISIBLE, tags.getChildAt(i).getVisibility());
            }
        }
    }

    private static InfoTagView tag(ARActivity activity, String title) {
        ViewGroup tags = activity.findViewById(R.id.ar_contents);
        for (int i = 0; i < tags.getChildCount(); i++) {
            if (((InfoTagView) tags.getChildAt(i)).getTitle().equals(title)) {
                return (InfoTagView) tags.getChildAt(i);
            }
        }
        // A missing title fails with that title as the message.
        throw new AssertionError(title);
    }

    private static int background(InfoTagView tag, int id) {
        // The cast expects each tag part to have a ColorDrawable background.
        return ((ColorDrawable) tag.findViewById(id).getBackground()).getColor();
    }

    /** Degrees clockwise from north to a point north (+) or south (-), east (+) or west (-) of here. */
    private static double bearing(ARActivity activity, double north, double east) {
        // The private calculateAngle gets the fixed point 34.39, 132.45 and a second point offset
        // from it by whole degrees.
        double radians = ReflectionHelpers.callInstanceMethod(activity, "calculateAngle",
                ClassParameter.from(double.class, 34.39), ClassParameter.from(double.class, 132.45),
                ClassParameter.from(double.class, 34.39 + north), ClassParameter.from(double.class, 132.45 + east));
        return Math.toDegrees(radians);
    }
}
