package com.zaldefen.scdp.framework;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.apache.jasper.servlet.JasperInitializer;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

import com.zaldefen.scdp.framework.util.JsonUtil;

/**
 * The web application as the container runs it (src/main/webapp with its web.xml), started once
 * per test run on a free local port; tests post to it as a client does.
 */
public final class TestWebServer {

	public static final String USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64) Firefox/115.0";

	private static String baseUrl;

	private TestWebServer() {
	}

	/**
	 * Starts the application on first use and returns its base address.
	 */
	public static synchronized String start() throws Exception {
		if (baseUrl == null) {
			// Test runs elsewhere share the database: the clustered Quartz scheduler of this run gets
			// a name of its own, so that no other run's node takes this run's jobs.
			if (System.getProperty("quartz_cluster_scheduler_name") == null) {
				System.setProperty("quartz_cluster_scheduler_name", "scdpQuartzClusterScheduler-" + UUID.randomUUID());
			}
			Server server = new Server(0);
			WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
			webapp.setParentLoaderPriority(true);
			webapp.setThrowUnavailableOnStartupException(true);
			webapp.setAttribute("org.eclipse.jetty.containerInitializers",
					Collections.singletonList(new ContainerInitializer(new JasperInitializer(), null)));
			webapp.addBean(new ServletContainerInitializersStarter(webapp), true);
			server.setHandler(webapp);
			server.start();
			baseUrl = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		}
		return baseUrl;
	}

	/**
	 * Posts an action to /controller/json.action and returns the answer's body.
	 */
	public static String postAction(String actionName, String postData) throws Exception {
		return post("/controller/json.action", "actionName=" + URLEncoder.encode(actionName, "UTF-8")
				+ "&postData=" + URLEncoder.encode(postData, "UTF-8"));
	}

	/**
	 * Posts an action and reads the JSON answer as a map.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> postActionForMap(String actionName, String postData) throws Exception {
		return (Map<String, Object>) JsonUtil.deserialize(postAction(actionName, postData));
	}

	/**
	 * Posts a form body to a path of the application and returns the answer's body.
	 */
	public static String post(String path, String formBody) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(start() + path).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("User-Agent", USER_AGENT);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(formBody.getBytes(StandardCharsets.UTF_8));
		}
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		in.close();
		return new String(body.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * A connection to the application's database, with the settings of jdbc.properties.
	 */
	public static Connection connect() throws Exception {
		Properties jdbc = new Properties();
		jdbc.load(TestWebServer.class.getResourceAsStream("/jdbc.properties"));
		return DriverManager.getConnection(System.getProperty("jdbc.url", jdbc.getProperty("jdbc.url")),
				System.getProperty("jdbc.user", jdbc.getProperty("jdbc.user")),
				System.getProperty("jdbc.password", jdbc.getProperty("jdbc.password")));
	}

	/**
	 * Runs an insert, update or delete statement with its parameters.
	 */
	public static void sql(String sql, Object... params) throws Exception {
		try (Connection c = connect(); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			ps.executeUpdate();
		}
	}
}
