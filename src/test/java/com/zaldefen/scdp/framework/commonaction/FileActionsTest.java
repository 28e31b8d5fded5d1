/*
 * Drives uploads and downloads through /controller/json.action of the started application, using
 * two test actions registered as controllers by their annotations. UploadReadAction wraps
 * common-file-upload and reads its streams back as strings. DownloadTextAction lets
 * CommonFileDownloadAction set the attachment headers, then either writes its own body or throws
 * after the headers. post sends a raw body and gathers status, connection and body into an Answer;
 * postForm and upload feed it a form body or a hand-built multipart body.
 */
package com.zaldefen.scdp.framework.commonaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaldefen.scdp.framework.TestWebServer;
import com.zaldefen.scdp.framework.core.actionfacade.intf.IAction;
import com.zaldefen.scdp.framework.core.exception.BizException;
import com.zaldefen.scdp.framework.core.spring.BeanFactory;
import com.zaldefen.scdp.framework.util.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.junit.Test;
import org.springframework.stereotype.Controller;

/**
 * Uploads and downloads through the dispatcher of the started application.
 */
public class FileActionsTest {

	/** An application's action over common-file-upload: it reads the uploaded streams back. */
	@Controller("test-upload-read")
	public static class UploadReadAction implements IAction {
		@Override
		public Map perform(Map inMap) {
			// Passes on the same inMap the dispatcher gave this action; the test below expects
			// file_inputstream_list to hold one stream per uploadFile part, in posting order.
			Map uploaded = ((IAction) BeanFactory.getBean("common-file-upload")).perform(inMap);
			List<String> contents = new ArrayList<String>();
			for (Object in : (List) uploaded.get("file_inputstream_list")) {
				contents.add(new String(readAll((InputStream) in), StandardCharsets.UTF_8));
			}
			Map out = new HashMap();
			out.put("contents", contents);
			return out;
		}
	}

	/** An application's download action: common-file-download's headers, then its own body. */
	@Controller("test-download-text")
	public static class DownloadTextAction extends CommonFileDownloadAction {
		@Override
		public Map perform(Map inMap) {
			// The name is set before super.perform so the headers are built from it; the test
			// expects the space as %20 in both filename and filename*.
			inMap.put("download_file_name", "report 1.txt");
			super.perform(inMap);
			// Failing after super.perform has set the download headers checks that the dispatcher
			// can still answer a JSON error.
			if (inMap.containsKey("fail")) {
				throw new BizException("DATA_NOT_EXISTS");
			}
			try {
				((HttpServletResponse) inMap.get("http_response")).getOutputStream()
						.write("body text".getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			// The body is the text written to the response above; the test expects nothing else in
			// it.
			return null;
		}
	}

	/** An answer of the application: status, headers and body. */
	public static final class Answer {
		public int status;
		/**
		 * Kept so tests can read response headers such as Content-Type and Content-Disposition.
		 */
		public HttpURLConnection conn;
		public byte[] body;

		String text() {
			return new String(body, StandardCharsets.UTF_8);
		}
	}

	static byte[] readAll(InputStream in) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Posts a body of the given content type to /controller/json.action. */
	static Answer post(String contentType, byte[] body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(TestWebServer.start() + "/controller/json.action")
				.openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("User-Agent", TestWebServer.USER_AGENT);
		conn.setRequestProperty("Content-Type", contentType);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body);
		}
		Answer answer = new Answer();
		answer.conn = conn;
		answer.status = conn.getResponseCode();
		// For status 400 and above the body is on the error stream, because getInputStream throws
		// for such statuses.
		answer.body = readAll(answer.status < 400 ? conn.getInputStream() : conn.getErrorStream());
		return answer;
	}

	/** Posts an action as a form, as a client's download link does. */
	public static Answer postForm(String actionName, String postData) throws Exception {
		return post("application/x-www-form-urlencoded", ("actionName=" + URLEncoder.encode(actionName, "UTF-8")
				+ "&postData=" + URLEncoder.encode(postData, "UTF-8")).getBytes(StandardCharsets.UTF_8));
	}

	/** Posts an action with the given files in the uploadFile field as multipart/form-data. */
	private static Answer upload(String actionName, String... files) throws Exception {
		// The nanoTime suffix gives a boundary that the short text bodies posted here do not
		// contain.
		String boundary = "----scdp" + System.nanoTime();
		StringBuilder body = new StringBuilder();
		body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"actionName\"\r\n\r\n")
				.append(actionName).append("\r\n");
		body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"postData\"\r\n\r\n")
				.append("{}\r\n");
		// Each file becomes its own uploadFile part named f0.txt, f1.txt and so on; two files give
		// two parts after actionName and postData, followed by the closing "--boundary--".
		for (int i = 0; i < files.length; i++) {
			body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"uploadFile\"; ")
					.append("filename=\"f").append(i).append(".txt\"\r\nContent-Type: text/plain\r\n\r\n")
					.append(files[i]).append("\r\n");
		}
		body.append("--").append(boundary).append("--\r\n");
		return post("multipart/form-data; boundary=" + boundary, body.toString().getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void uploadedFilesReachAWrappingAction() throws Exception {
		Answer answer = upload("test-upload-read", "first file", "second file");
		Map out = (Map) JsonUtil.deserialize(answer.text());
		assertEquals(Boolean.TRUE, out.get("success"));
		// UploadReadAction puts only contents, so success is added by the dispatcher.
		assertEquals(java.util.Arrays.asList("first file", "second file"), out.get("contents"));
	}

	@Test
	public void uploadCalledDirectlyStillAnswersJson() throws Exception {
		Map out = (Map) JsonUtil.deserialize(upload("common-file-upload", "a", "b").text());
		assertEquals(Boolean.TRUE, out.get("success"));
		// Called directly, the upload action's map still serializes, with one entry per uploaded
		// part.
		assertEquals(2, ((List) out.get("file_inputstream_list")).size());
	}

	@Test
	public void uploadWithoutMultipartAnswersAnError() throws Exception {
		// A form post has no file parts, so the upload action fails and the answer has success
		// false.
		Map out = (Map) JsonUtil.deserialize(postForm("common-file-upload", "{}").text());
		assertEquals(Boolean.FALSE, out.get("success"));
	}

	@Test
	public void downloadActionAnswersItsAttachmentOnly() throws Exception {
		Answer answer = postForm("test-download-text", "{}");
		assertEquals(200, answer.status);
		// Checked by prefix because the content type may carry parameters after the media type.
		assertTrue(answer.conn.getContentType().startsWith("application/octet-stream"));
		assertEquals("attachment; filename=\"report%201.txt\"; filename*=UTF-8''report%201.txt",
				answer.conn.getHeaderField("Content-Disposition"));
		assertEquals("body text", answer.text());
	}

	@Test
	public void downloadFailingAfterItsHeadersAnswersJsonError() throws Exception {
		Answer answer = postForm("test-download-text", "{\"fail\":true}");
		// The error answer is JSON even though the download headers were set before the action
		// threw.
		assertTrue(answer.conn.getContentType().startsWith("application/json"));
		assertEquals("DATA_NOT_EXISTS", ((Map) JsonUtil.deserialize(answer.text())).get("exceptionKey"));
	}
}
