/*
 * Gives the tests the Android side that Robolectric does not run by itself. It creates the
 * services that were started, pumps the main looper while polling a condition, walks view trees to
 * collect visible texts, and runs a loopback HTTP server from a map of paths to bytes. The server
 * starts on the first serve call; close ends both the server and the services.
 */
package com.solvito;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solvito.wantiku.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/**
 * Android's part under Robolectric, for the start and the tests: it creates the services that the
 * screens start, runs the main looper while the app's threads work, reads what a screen shows, and
 * serves the course and recording servers' files on the port of the app's settings.
 */
public class Host {
	/**
	 * Keyed by service class name, so a second start of the same service reaches the instance
	 * already created instead of building a new one.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	/**
	 * Maps a request path to its body; the server looks up each request's path here.
	 */
	private final Map<String, byte[]> files = new HashMap<>();
	private HttpServer server;
	/** When set, the server holds every answer until it is counted down. */
	public volatile CountDownLatch gate;

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Creates each service started since the last call, once, as Android would, and gives it the start. */
	@SuppressWarnings("unchecked")
	public void startServices() throws ClassNotFoundException {
		// Each call drains Robolectric's queue of started-service intents, so every intent is
		// handled by exactly one call.
		for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null;) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> controller = services.get(name);
			if (controller == null) {
				controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				services.put(name, controller);
			}
			controller.withIntent(intent).startCommand(0, services.size());
		}
	}

	/** Runs the main looper until done holds; fails after ten seconds. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		// The deadline is ten seconds and the poll interval 10 ms. The looper is idled before each
		// check so that work posted to the main thread from the app's threads has run.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
		}
		throw new AssertionError("timed out");
	}

	/** The texts of the shown TextViews under view, in order; a list gives its adapter's rows. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		// An invisible view adds nothing, and neither do its children.
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof AdapterView) {
			for (int i = 0; i < ((AdapterView<?>) view).getCount(); i++) {
				// Each adapter row becomes one entry with its texts joined: a row showing A and B
				// gives "A | B".
				texts.add(String.join(" | ", texts(row((AdapterView<?>) view, i))));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		return texts;
	}

	/** A fresh view of a list's row, as the list would get it from its adapter. */
	public static View row(AdapterView<?> list, int position) {
		Adapter adapter = list.getAdapter();
		// A null convertView makes the adapter build a new row, so its texts follow the adapter's
		// data at the moment of the call, even for rows the list has not laid out.
		return adapter.getView(position, null, list);
	}

	/** The address that the setting of id gives. */
	public static String setting(int id) {
		return app().getString(id);
	}

	/** Serves path's body from now on. */
	public void serve(String path, byte[] body) throws IOException {
		files.put(path, body);
		if (server == null) {
			// The port comes from the gensee_vod_url setting, so the app's requests to that
			// address reach this server.
			int port = new URL(setting(R.string.gensee_vod_url)).getPort();
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					answer(exchange);
				}
			});
			server.start();
		}
	}

	private void answer(HttpExchange exchange) throws IOException {
		try {
			// A test sets gate to keep a download in progress while it sends more broadcasts. An
			// interrupt ends the wait early, and the answer is sent anyway.
			if (gate != null) {
				gate.await();
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		byte[] body = files.get(exchange.getRequestURI().getPath());
		// A missing path answers 404 with no body, which a length of -1 signals.
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
		}
		exchange.close();
	}

	/** Stops the server and destroys the services. */
	public void close() {
		if (server != null) {
			server.stop(0);
		}
		for (ServiceController<? extends Service> controller : services.values()) {
			controller.destroy();
		}
	}
}
