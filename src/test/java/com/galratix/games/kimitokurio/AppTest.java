package com.galratix.games.kimitokurio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.galratix.games.kimitokurio.activity.MainActivity;
import com.galratix.games.kimitokurio.app.MyPreferences;
import com.galratix.games.kimitokurio.fragment.EntranceFragment;
import com.galratix.games.kimitokurio.fragment.MatrixEngineFragment;
import com.galratix.games.kimitokurio.manager.UserManager;
import com.galratix.games.kimitokurio.mxe.MxeConst;
import com.galratix.games.kimitokurio.mxe.MxeInterface;
import com.galratix.games.kimitokurio.net.APIClient;
import com.galratix.games.kimitokurio.net.Server;
import com.galratix.games.kimitokurio.net.entity.RegisterEntity;
import com.galratix.games.kimitokurio.purchase.custom.PurchaseHelper;
import com.galratix.games.kimitokurio.purchase.util.IabHelper;
import com.galratix.games.kimitokurio.stub.GameServer;
import com.galratix.games.kimitokurio.stub.Host;
import com.galratix.games.kimitokurio.util.BGMPlayManager;
import com.syvito.android_jni.mx.MatrixEngineGLView;
import com.syvito.android_jni.mx.MatrixEngineJniLib;
import com.syvito.android_jni.shadow.NoOpGL10;
import com.syvito.android_jni.shadow.ShadowMatrixEngineJniLib;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

/** Runs the app from MainActivity against the game server's stand-in, as the start does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected final Context context = RuntimeEnvironment.getApplication();
    protected final Host host = new Host(null);
    protected GameServer server;
    protected MainActivity activity;
    protected ActivityController<MainActivity> controller;
    /** The GL context of the render view when a test plays the GL thread. */
    protected final GL10 gl = NoOpGL10.create();

    @Before
    public void startServer() throws Exception {
        resetStatics();
        ShadowMatrixEngineJniLib.reset();
        server = Host.startServer(context);
    }

    /** The app's singletons as a new process has them (the JVM keeps them between tests). */
    protected static void resetStatics() throws Exception {
        UserManager.getsInstance().userData = null;
        UserManager.getsInstance().unreadInfo = null;
        UserManager.getsInstance().gameData = null;
        UserManager.getsInstance().pointData = null;
        PurchaseHelper.getInstance.dispose();
        // the billing stand-in keeps a test's purchases until they are consumed
        Field owned = IabHelper.class.getDeclaredField("sOwned");
        owned.setAccessible(true);
        ((Map<?, ?>) owned.get(null)).clear();
        IabHelper.setTestNextPurchase(null);
        // BGMPlayManager keeps its players and state in statics
        Object[][] fresh = {{"mBGMPlayManager", null}, {"mCurrentMP", null}, {"mIdxPlaying", BGMPlayManager.BGM_NOT_PLAYING},
                {"mPaused", false}, {"mReleased", false}, {"mWebAutomode", false}};
        for (Object[] f : fresh) {
            Field field = BGMPlayManager.class.getDeclaredField((String) f[0]);
            field.setAccessible(true);
            field.set(null, f[1]);
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /** A device with deployed resources and no user goes from the splash to Entrance. */
    protected MainActivity openEntrance() {
        MyPreferences.getInstance().putFloat(context, "ResourceVersion", 1);
        MyPreferences.getInstance().putBoolean(context, "ResourceDeploymentSuccess", true);
        launch();
        runUntil(() -> onScreen(EntranceFragment.class));
        return activity;
    }

    /** A view of the screen now showing. */
    protected <T extends View> T view(int id) {
        return Host.screen(activity).getView().findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
    }

    /** A registered user on a device with deployed resource settings goes through Prepare to the engine. */
    protected MainActivity openEngineScreen() {
        registerUser();
        launch();
        runUntil(() -> onScreen(MatrixEngineFragment.class));
        return activity;
    }

    /** This device holds a user that the server knows, and deployed resources. */
    protected void registerUser() {
        Bundle entry = new Bundle();
        entry.putString("UserName", "くりお");
        entry.putString("DeviceID", Server.getUUID(context));
        Server.setUserId(context, RegisterEntity.parseJSONObject(APIClient.requestNewEntry(context, entry).getStringData()).userID);
        MyPreferences.getInstance().putFloat(context, "ResourceVersion", 1);
        MyPreferences.getInstance().putBoolean(context, "ResourceDeploymentSuccess", true);
    }

    /** The MxeInterface that MatrixEngineFragment built. */
    protected MxeInterface mxe() {
        return (MxeInterface) field(Host.screen(activity), "mMxeInterface");
    }

    /** The engine's side of the engine view: the JNI bridge whose callbacks the native engine calls. */
    protected MatrixEngineJniLib engine() {
        return (MatrixEngineJniLib) field(mxe().getView(), "jnilib");
    }

    /** The engine's render view: a GLSurfaceView that is its own renderer, a child of the engine view. */
    protected MatrixEngineGLView glView() {
        return (MatrixEngineGLView) field(mxe().getView(), "view");
    }

    /**
     * Plays Android's GL thread as GLSurfaceView does on a device: the first call creates the
     * surface and gives it the view's size; each call then draws one frame.
     */
    protected void drawFrame() {
        if (glView().getCurrentGL() == null) {
            glView().onSurfaceCreated(gl, null);
            glView().onSurfaceChanged(gl, glView().getWidth(), glView().getHeight());
        }
        glView().onDrawFrame(gl);
    }

    /**
     * Runs a command as the engine does: each parameter with SetParameter (Integer, Float or
     * String), then the command through embeddedGetState; returns what that gives back.
     */
    protected int call(MxeConst.MxeCommand command, Object... params) {
        int set = MxeConst.MxeCommand.SetParameter.getValue();
        for (Object p : params) {
            if (p instanceof Integer) {
                engine().embeddedSetState(set, (Integer) p);
            } else if (p instanceof Float) {
                engine().embeddedSetFloat(set, (Float) p);
            } else {
                engine().embeddedSetString(set, ((String) p).getBytes(StandardCharsets.UTF_8));
            }
        }
        int[] value = new int[1];
        engine().embeddedGetState(command.getValue(), value);
        return value[0];
    }

    /** The next int of the last command's results, read with GetParameter. */
    protected int nextInt() {
        int[] value = new int[1];
        engine().embeddedGetState(MxeConst.MxeCommand.GetParameter.getValue(), value);
        return value[0];
    }

    /** The next float of the last command's results, read with GetParameter. */
    protected float nextFloat() {
        float[] value = new float[1];
        engine().embeddedGetFloat(MxeConst.MxeCommand.GetParameter.getValue(), value);
        return value[0];
    }

    /** The next string of the last command's results, read with GetParameter. */
    protected String nextString() {
        byte[][] value = new byte[1][];
        engine().embeddedGetString(MxeConst.MxeCommand.GetParameter.getValue(), value);
        return new String(value[0], StandardCharsets.UTF_8);
    }

    /** The push information type that the engine receives next (None when the queue is empty). */
    protected MxeConst.MxePushInformationType receivePush() {
        return MxeConst.self.MxePushInformationTypeIntToEnum.get(call(MxeConst.MxeCommand.ReceivePushInformation));
    }

    /** Takes every push information waiting, as the engine does before it looks for a new one. */
    protected void drainPushes() {
        while (receivePush() != MxeConst.MxePushInformationType.None) {
            // taken
        }
    }

    protected static Object field(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** Runs until an alert shows; gives its "title: message". */
    protected String awaitAlert() {
        runUntil(() -> Host.alert() != null);
        return shadowOf(Host.alert()).getTitle() + ": " + shadowOf(Host.alert()).getMessage();
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE, ...) of the alert on top; runs until it has closed. */
    protected void press(int button) {
        AlertDialog alert = Host.alert();
        alert.getButton(button).performClick();
        runUntil(() -> !alert.isShowing());
        // the dialog's dismiss listener runs a frame after it has closed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    protected void runUntil(BooleanSupplier done) {
        boolean reached = host.runUntil(activity, done, 60000);
        assertTrue("timed out on " + Host.screen(activity) + (Host.alert() == null ? "" : ", " + Host.describe(Host.alert())), reached);
    }

    protected boolean onScreen(Class<?> screen) {
        return screen.isInstance(Host.screen(activity));
    }
}
