/*
 * Base of the app's tests: the server stand-in runs, each test gets a fresh Device, and helpers
 * bring the app to the screens the tests start from.
 */
package host;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.List;

import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public abstract class WithServer {
    protected static SdkServer server;
    protected Device device;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SdkServer.start();
    }

    @Before
    public void newDevice() {
        device = new Device();
    }

    @After
    public void endProcess() {
        Device.endProcess();
    }

    /** From the launcher to the game screen with the login dialog over it. */
    protected Device toLoginDialog() {
        return device.launch().settle(2500);
    }

    /** Logs in with the account form and waits until the game page is loaded. */
    protected Device loggedIn(String account, String password) {
        toLoginDialog().tap("账号登录").type("xyyou_accountEdit", account).type("xyyou_passwordEdit", password)
                .tap("进入游戏").settle(800);
        return device.advance(12000);
    }

    /** One of the stand-in's in-memory tables, as a test reads or marks it. */
    @SuppressWarnings("unchecked")
    protected static <T> T serverState(String name) {
        try {
            Field field = SdkServer.class.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(server);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Makes an account on the stand-in, as if registered earlier. */
    protected static void createAccount(String name, String password) {
        try {
            java.lang.reflect.Method create = SdkServer.class.getDeclaredMethod("createAccount", String.class, String.class);
            create.setAccessible(true);
            create.invoke(server, name, password);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** How many requests for host and path the stand-in has served so far. */
    protected static long served(String hostAndPath) {
        List<String> served = serverState("served");
        return served.stream().filter(hostAndPath::equals).count();
    }

    private static final class ExitCalled extends SecurityException {
        final int status;

        ExitCalled(int status) {
            this.status = status;
        }
    }

    /** Runs the action and gives the status the app asked System.exit for, or -1 if it did not. */
    protected static int exitStatusOf(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitCalled(status);
            }
        });
        try {
            action.run();
        } catch (ExitCalled e) {
            return e.status;
        } catch (RuntimeException e) {
            for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause()) {
                if (cause instanceof ExitCalled) {
                    return ((ExitCalled) cause).status;
                }
            }
            throw e;
        } finally {
            System.setSecurityManager(previous);
        }
        return -1;
    }
}
