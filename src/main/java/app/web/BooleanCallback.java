package app.web;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** A background worker; AppHelper.checkPermissions' callers override onResult. */
public class BooleanCallback {
    public final int kind;
    public final boolean flag;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        return thread;
    });

    public BooleanCallback(int kind, boolean flag) {
        this.kind = kind;
        this.flag = flag;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public void onResult(boolean granted) {
    }
}
