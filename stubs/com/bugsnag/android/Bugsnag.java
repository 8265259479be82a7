/*
 * Turns an error name, a message and a Unity text stack into a report. register makes the single
 * Reporter that every other static method uses, so calling any of them before register throws
 * NullPointerException. notify parses each stack line with FRAME into a StackTraceElement, and
 * NamedError writes the given name into the report's errorClass.
 */
package com.bugsnag.android;

import com.bugsnag.Client;
import com.bugsnag.Configuration;
import com.bugsnag.Diagnostics;
import com.bugsnag.Error;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replacement for the Bugsnag Android notifier as this project calls it: no served version has
 * register(String) and notify(String, String, String). Every member hands on to the Client of
 * com.bugsnag:bugsnag, which keeps the settings and builds and delivers the report.
 */
public class Bugsnag {
    private static Reporter client;

    public static void register(String apiKey) {
        client = new Reporter(apiKey);
    }

    public static void setContext(String context) {
        client.setContext(context);
    }

    public static void setUserId(String userId) {
        client.setUserId(userId);
    }

    public static void setReleaseStage(String releaseStage) {
        client.setReleaseStage(releaseStage);
    }

    public static void setNotifyReleaseStages(String... notifyReleaseStages) {
        client.setNotifyReleaseStages(notifyReleaseStages);
    }

    public static void setAutoNotify(boolean autoNotify) {
        client.setAutoNotify(autoNotify);
    }

    public static void setUseSSL(boolean useSSL) {
        client.setUseSSL(useSSL);
    }

    public static void setEndpoint(String endpoint) {
        client.setEndpoint(endpoint);
    }

    public static void setIgnoreClasses(String... ignoreClasses) {
        client.setIgnoreClasses(ignoreClasses);
    }

    public static void setProjectPackages(String... projectPackages) {
        client.setProjectPackages(projectPackages);
    }

    public static void setFilters(String... filters) {
        client.setFilters(filters);
    }

    public static void addToTab(String tab, String key, Object value) {
        client.addToTab(tab, key, value);
    }

    /** Reports an error that happened outside Java, such as a Unity script's exception. */
    public static void notify(String name, String message, String stacktrace) {
        client.notify(name, message, stacktrace);
    }

    /** The Client, with the report of a named error that its protected settings need. */
    private static class Reporter extends Client {
        Reporter(String apiKey) {
            super(apiKey);
        }

        void notify(String name, String message, String stacktrace) {
            Throwable exception = new Throwable(message);
            exception.setStackTrace(frames(stacktrace));
            notify(new NamedError(name, exception, config, diagnostics));
        }
    }

    /** An error whose class is the given name, not the Throwable's class. */
    private static class NamedError extends Error {
        private final String name;

        NamedError(String name, Throwable exception, Configuration config, Diagnostics diagnostics) {
            super(exception, null, null, config, diagnostics);
            this.name = name;
        }

        @Override
        public String getExceptionName() {
            return name;
        }

        @Override
        public JSONObject toJSON() {
            JSONObject report = super.toJSON();
            try {
                report.getJSONArray("exceptions").getJSONObject(0).put("errorClass", name);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return report;
        }
    }

    /** Unity writes a frame as "Class:Method(args) (at File.cs:12)"; the class and the place may be missing. */
    private static final Pattern FRAME = Pattern.compile("(?:([^:(]*):)?(.*?)(?: \\(at (.*):(\\d+)\\))?");

    private static StackTraceElement[] frames(String stacktrace) {
        List<StackTraceElement> frames = new ArrayList<StackTraceElement>();
        for (String line : stacktrace.split("\n")) {
            String text = line.trim();
            Matcher frame = FRAME.matcher(text);
            if (text.isEmpty() || !frame.matches()) {
                continue;
            }
            frames.add(new StackTraceElement(frame.group(1) == null ? "" : frame.group(1), frame.group(2),
                    frame.group(3), frame.group(4) == null ? -1 : Integer.parseInt(frame.group(4))));
        }
        return frames.toArray(new StackTraceElement[0]);
    }
}
