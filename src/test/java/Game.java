import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the built jar in MicroEmulator's headless host, as a phone starts the game, and gives
 * the tests its MIDlet and canvas. The game's classes come from the jar through MicroEmulator's
 * class loader, so the tests reach their members by name.
 */
final class Game {
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static MIDlet midlet;
    static Canvas canvas;

    private Game() {
    }

    /**
     * Starts the game once per JVM and waits for the screen after the splashes (23 on a first
     * start).
     */
    static void start() {
        if (canvas == null) {
            Headless.main(new String[]{"--rms", "memory", System.getProperty("midlet.jar")});
            waitFor(() -> MIDletBridge.getCurrentMIDlet() != null
                    && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("MainMidlet")
                    && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof Canvas, 10000);
            midlet = MIDletBridge.getCurrentMIDlet();
            canvas = (Canvas) Display.getDisplay(midlet).getCurrent();
        }
    }

    /**
     * Starts the game and picks the language at row index on the first-start language list.
     */
    static void startInLanguage(int index) {
        start();
        waitForState(23, 10000);
        for (int i = 0; i < index; i++) {
            press(Canvas.DOWN);
        }
        press(Canvas.FIRE);
        waitForState(2, 2000);
    }

    static int state() {
        return (Integer) call("getState");
    }

    /**
     * Presses the key of a game action (Canvas.UP, FIRE and so on) or, for a negative or
     * character code, that raw key code; returns once the game loop has handled it.
     */
    static void press(int key) {
        int code = key < 0 || key > 20 ? key : canvas.getKeyCode(key);
        call("keyPressed", code);
        call("keyReleased", code);
        waitFor(() -> (Integer) get("keyCode") == -1, 2000);
    }

    /**
     * Waits for the state, then for the game loop's tick that entered it to end, so that the
     * next press is not cleared with that tick's key.
     */
    static void waitForState(int state, long millis) {
        waitFor(() -> state() == state, millis);
        sleep(100);
    }

    static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; game state " + (canvas == null ? "none" : state()));
            }
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static Object get(String name) {
        return get(canvas, name);
    }

    static Object get(Object target, String name) {
        try {
            return field(target.getClass(), name).get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(String name, Object value) {
        try {
            field(canvas.getClass(), name).set(canvas, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A static field of one of the game's classes, by class name.
     */
    static Object constant(String className, String name) {
        try {
            return field(gameClass(className), name).get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Class<?> gameClass(String name) {
        try {
            return Class.forName(name, true, canvas.getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static Object call(String name, Object... args) {
        return call(canvas, name, args);
    }

    /**
     * Calls a method of the game by name, a static one when target is a class; int arguments
     * stand for int parameters.
     */
    static Object call(Object target, String name, Object... args) {
        boolean isStatic = target instanceof Class;
        for (Class<?> c = isStatic ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(isStatic ? null : target, args);
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    /**
     * A Random whose nextInt always gives value, so a round's card type is known: 0 picks truth,
     * 50 dare, 85 bomb and 97 wild with the usual shares.
     */
    static java.util.Random fixed(int value) {
        return new java.util.Random() {
            public int nextInt(int bound) {
                return Math.min(value, bound - 1);
            }
        };
    }
}
