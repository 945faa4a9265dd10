// The start command: drives the device stand-in (see Device) with one command a line, from standard
// input or a file, and after each command prints what the game did. Robolectric needs its runner, so
// main() runs the one test below through JUnit.
package com.jalrabex.princesscoloring.device;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;

@RunWith(DeviceRunner.class)
public class Session {
    private Device d;
    private int intents, pages;
    private Object dialog;
    private Object finished;
    private final Map<File, Long> files = new HashMap<>();

    public static void main(String[] args) {
        if (args.length > 0) System.setProperty("session.file", args[0]);
        Result r = new JUnitCore().run(Session.class);
        for (Failure f : r.getFailures()) System.out.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String file = System.getProperty("session.file", "");
        BufferedReader in = new BufferedReader(file.isEmpty() ? new InputStreamReader(System.in) : new FileReader(file));
        // -Dconfig=FILE serves the user's own config; -Dconfig.url=URL names a config host; else Device's
        String config = System.getProperty("session.config", "");
        if (!config.isEmpty()) System.setProperty("config.url", new ConfigServer(new File(config)).url());
        else if (System.getProperty("config.url", "").isEmpty()) System.clearProperty("config.url");
        d = Device.start();
        d.settle();
        report();
        for (String line; (line = in.readLine()) != null; ) {
            String[] a = line.trim().split("\\s+", 2);
            if (a[0].isEmpty() || a[0].startsWith("#")) continue;
            System.out.println("> " + line.trim());
            try {
                if (run(a[0], a.length > 1 ? a[1] : "")) break;
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
            d.settle();
            report();
        }
        d.quit();
    }

    private boolean run(String cmd, String rest) {
        String[] s = rest.split("\\s+");
        switch (cmd) {
            case "tap":
                for (int i = s.length > 2 ? (int) f(s, 2) : 1; i > 0; i--) d.tap(f(s, 0), f(s, 1));
                break;
            case "drag": d.drag(f(s, 0), f(s, 1), f(s, 2), f(s, 3), s.length > 4 ? (int) f(s, 4) : 10); break;
            case "pinch": d.pinch(f(s, 0), f(s, 1), f(s, 2), f(s, 3)); break;
            case "back": d.back(); break;
            case "wait": d.frames((int) f(s, 0)); break;
            case "shot": d.shot(new File(rest)); System.out.println("shot: " + rest); break;
            case "allow": d.allow(); break;
            case "deny": d.deny(); break;
            case "type": d.type(rest); break;
            case "ok": d.ok(); break;
            case "cancel": d.cancel(); break;
            case "pause": d.pause(); break;
            case "resume": d.resume(); break;
            case "restart": d.restart(); break;
            case "quit": return true;
            default: System.out.println("unknown command: " + cmd);
        }
        return false;
    }

    private static float f(String[] s, int i) {
        return Float.parseFloat(s[i]);
    }

    private void report() {
        for (; intents < d.startedIntents.size(); intents++) System.out.println("intent: " + describe(d.startedIntents.get(intents)));
        for (; pages < d.pages.size(); pages++) System.out.println("page: " + d.pages.get(pages));
        for (File f : Device.pictures()) {
            if (!Long.valueOf(f.lastModified() ^ f.length()).equals(files.put(f, f.lastModified() ^ f.length()))) {
                System.out.println("file: Pictures" + f.getPath().substring(Device.picturesDir().getPath().length()) + " (" + f.length() + " bytes)");
            }
        }
        if (d.permissionRequest() != null) System.out.println("permission asked: " + String.join(", ", d.permissionRequest()));
        if (d.dialog() != null && d.dialog() != dialog) System.out.println("dialog: " + shadowOf(d.dialog()).getTitle());
        dialog = d.dialog();
        if (d.activity().isFinishing() && d.activity() != finished) System.out.println("finished: the game's activity");
        finished = d.activity().isFinishing() ? d.activity() : null;
        System.out.flush();
    }

    static String describe(Intent in) {
        StringBuilder b = new StringBuilder(in.getAction() == null ? "" : in.getAction());
        if (in.getComponent() != null) b.append(" ").append(in.getComponent().getShortClassName());
        if (in.getData() != null) b.append(" ").append(in.getData());
        if (in.getType() != null) b.append(" type=").append(in.getType());
        Bundle e = in.getExtras();
        for (String k : e == null ? new TreeSet<String>() : new TreeSet<>(e.keySet())) {
            Object v = e.get(k);
            b.append(" ").append(k.replace("android.intent.extra.", "")).append("=")
                    .append(v instanceof Intent ? "[" + describe((Intent) v) + "]" : v instanceof Object[] ? Arrays.toString((Object[]) v) : v);
        }
        return b.toString().trim();
    }
}
