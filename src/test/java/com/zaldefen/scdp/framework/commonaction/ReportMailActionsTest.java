/*
 * Tests the report query, parameter caching, file export and report mailing actions against a
 * started server and an in-process GreenMail SMTP server. start inserts three action history rows
 * tagged with a random run prefix, one of them voided, and posts the report query once. The cache
 * key it answers goes into the static key field, and every test reads that key. The tests read the
 * query back from the cache, export it in each file type and mail it as attachments. received and
 * parts flatten each delivered MIME message into a map keyed by content type or attachment name.
 * stop shuts the SMTP server, deletes the inserted rows and clears the thread's user binding.
 */
package com.zaldefen.scdp.framework.commonaction;

import static com.zaldefen.scdp.framework.TestWebServer.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.zaldefen.scdp.framework.TestWebServer;
import com.zaldefen.scdp.framework.bo.mail.Attachment;
import com.zaldefen.scdp.framework.bo.mail.MailObject;
import com.zaldefen.scdp.framework.bo.mail.MailServerConfig;
import com.zaldefen.scdp.framework.core.actionfacade.UserThreadLocal;
import com.zaldefen.scdp.framework.core.actionfacade.intf.IAction;
import com.zaldefen.scdp.framework.core.exception.BizException;
import com.zaldefen.scdp.framework.core.exception.SysException;
import com.zaldefen.scdp.framework.helper.CacheHelper;
import com.zaldefen.scdp.framework.helper.MailConfigHelper;
import com.zaldefen.scdp.framework.helper.MailHelper;
import com.zaldefen.scdp.framework.helper.ReportHelper;
import com.zaldefen.scdp.framework.helper.ReportHelper.EXPORT_FILE_TYPE;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.stereotype.Controller;

/**
 * Reports of the example module (template actionhistory/actionhistory.cpt over action history rows
 * made for the run) and mail through the defaultMailServer, received by a local SMTP server.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ReportMailActionsTest {

	// A random 12-hex-digit tail after "rp", so the rows and mail subjects of this run cannot be
	// mixed up with those of another; every inserted uuid and action begins with it.
	private static final String RUN = "rp" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
	private static final String TEMPLATE = "actionhistory/actionhistory.cpt";
	private static GreenMail smtp;
	// Set once in start and read by the export and mail tests, which therefore depend on the class
	// setup having posted the query.
	private static String key;

	@BeforeClass
	public static void start() throws Exception {
		TestWebServer.start();
		// The SMTP server takes its host, port and account from the configuration found for "*",
		// so mail the application sends through that configuration lands here and received can
		// read it.
		MailServerConfig config = MailConfigHelper.getMailServerConfig("*");
		smtp = new GreenMail(new ServerSetup(config.getPort(), config.getServer(), ServerSetup.PROTOCOL_SMTP));
		// Registers the configured sender with the configured user name and password, so a send
		// that logs in with that account is accepted.
		smtp.setUser(config.getFromAddress(), config.getUser(), config.getPass());
		smtp.start();
		// Each row is the id suffix, caller, start time and is_void; row c is voided, and the
		// exports must leave it out.
		Object[][] rows = { { "a", "alice", "2026-01-10 10:00:00", 0 }, { "b", "bob", "2026-01-11 10:00:00", 0 },
				{ "c", "carol", "2026-01-12 10:00:00", 1 } };
		for (Object[] r : rows) {
			// The uuid is RUN plus the suffix and the action is RUN, "-" and the suffix, so row a
			// has action "<RUN>-a"; stop deletes by the uuid prefix.
			sql("insert into SCDP_ACTION_HISTORY (uuid, action, caller, action_type, start_time, duration, is_void)"
					+ " values (?, ?, ?, 'ACTION', ?, 5, ?)", RUN + r[0], RUN + "-" + r[0], r[1], r[2], r[3]);
		}
		// The query condition is action RUN with the "^" operator, and every inserted action
		// starts with RUN; the map answered holds the cache key of this query.
		key = (String) TestWebServer.postActionForMap("common-report-query", "{\"modulePath\":\"modules/actionhistory\","
				+ "\"layoutFile\":\"actionhistory-report.xml\",\"queryConditions\":{\"action\":\"" + RUN + "\",\"action$Optr\":\"^\"}}").get("key");
	}

	@AfterClass
	public static void stop() throws Exception {
		if (smtp != null) {
			smtp.stop();
		}
		// Deletes by the run's uuid prefix, so only the rows start inserted are removed.
		sql("delete from SCDP_ACTION_HISTORY where uuid like ?", RUN + "%");
		// the exports ran the report service on this thread, which bound the report's user to it
		UserThreadLocal.getInstance().remove();
	}

	@Test
	public void queryAndSavedParametersAreKeptUnderTheirKeys() throws Exception {
		// The key is 32 lowercase hex digits.
		assertTrue(key.matches("[0-9a-f]{32}"));
		// The cached query keeps the layout file it was posted with and a "user" entry alongside
		// the conditions.
		Map cached = (Map) CacheHelper.getValue("CACHE_REPORT_QUERY", key, true).getCacheResult();
		assertEquals("actionhistory-report.xml", cached.get("layoutFile"));
		assertTrue(cached.containsKey("user"));

		// Only the first parameter map carries RP_Identify, and root gets exactly one entry; that
		// entry's queryKey is cached with the map's own action condition.
		Map out = TestWebServer.postActionForMap("common-report-savaparams",
				"{\"reportParamList\":[{\"RP_Identify\":\"R1\",\"action\":\"" + RUN + "\"},{\"x\":1}]}");
		List<Map> root = (List<Map>) out.get("root");
		assertEquals(1, root.size());
		String paramKey = (String) root.get(0).get("queryKey");
		assertEquals(RUN, ((Map) CacheHelper.getValue("CACHE_REPORT_QUERY", paramKey, true).getCacheResult()).get("action"));
		// any error is swallowed: no list, no root
		assertFalse(TestWebServer.postActionForMap("common-report-savaparams", "{}").containsKey("root"));
	}

	@Test
	public void eachFileTypeExportsTheRowsOfTheQuery() throws Exception {
		// Every EXPORT_FILE_TYPE is exported from the same cached query and read back as text: POI
		// cells for XLS and XLSX, PDFBox text for PDF, and the raw UTF-8 bytes for every other
		// type.
		for (EXPORT_FILE_TYPE type : EXPORT_FILE_TYPE.values()) {
			// The parameter map holds only the cached query key; the call answers the path of the
			// written file.
			File file = new File(ReportHelper.getExportReport(Collections.singletonMap("queryKey", key), TEMPLATE, type, false));
			String text;
			if (type == EXPORT_FILE_TYPE.XLS || type == EXPORT_FILE_TYPE.XLSX) {
				StringBuilder cells = new StringBuilder();
				try (Workbook wb = WorkbookFactory.create(file)) {
					for (Row row : wb.getSheetAt(0)) {
						for (Cell cell : row) {
							// Cells are joined with '|' so the checks below can search the whole
							// sheet as one string.
							cells.append(cell.toString()).append('|');
						}
					}
				}
				text = cells.toString();
			} else if (type == EXPORT_FILE_TYPE.PDF) {
				try (PDDocument pdf = PDDocument.load(file)) {
					text = new PDFTextStripper().getText(pdf);
				}
			} else {
				text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			}
			// The file is deleted before the content checks, so a failing check leaves no export
			// behind.
			assertTrue(file.delete());
			// Each format must hold the header "actionType" and rows a and b, but not voided row
			// c.
			assertTrue(type + ": " + text, text.contains("actionType") && text.contains(RUN + "-a") && text.contains("bob"));
			assertFalse(type + ": " + text, text.contains(RUN + "-c"));
		}
	}

	@Test
	public void aReportThatCannotBeWrittenGivesNoPath() throws Exception {
		String tmpDir = System.getProperty("java.io.tmpdir");
		// Pointing java.io.tmpdir at a directory that does not exist makes the export impossible
		// to write; getExportReport then answers an empty path rather than throwing. The finally
		// block restores the property for later tests.
		System.setProperty("java.io.tmpdir", new File(tmpDir, RUN + "-missing").getPath());
		try {
			assertEquals("", ReportHelper.getExportReport(Collections.singletonMap("queryKey", key), TEMPLATE, EXPORT_FILE_TYPE.CSV, false));
		} finally {
			System.setProperty("java.io.tmpdir", tmpDir);
		}
	}

	@Test
	public void reportsAreMailedAsAttachments() throws Exception {
		// attachNameMap names form code AH "Action History", and the attachment arrives as
		// "Action_History.CSV", with the space turned into an underscore.
		String form = "\"emailForm\":{\"subject\":\"" + RUN + "-report\",\"msg\":\"<p>attached</p>\",\"toAddresses\":[\"boss@example.test\"],"
				+ "\"attachNameMap\":{\"AH\":\"Action History\"},";
		// The mail data is only the cached query key; templatePath and formCode describe the main
		// report.
		String rest = ",\"emailData\":{\"queryKey\":\"" + key + "\"},\"templatePath\":\"" + TEMPLATE + "\",\"formCode\":\"AH\",";
		// attachKey lists AH1 and AH2. Of the two extra attach entries, only AH2 is listed, and
		// only AH2.CSV arrives, named by its code because attachNameMap has no name for it.
		Map out = TestWebServer.postActionForMap("common-report-send", "{" + form + "\"format\":\"CSV\"}" + rest
				+ "\"attach\":[{\"formCode\":\"AH2\",\"templatePath\":\"" + TEMPLATE + "\"},{\"formCode\":\"XX\",\"templatePath\":\"" + TEMPLATE + "\"}],\"attachKey\":\"AH1,AH2\"}");
		// resultCode 0 is a sent mail; mailID must equal the Message-ID that received checks.
		assertEquals(0L, out.get("resultCode"));
		Map<String, String> parts = received(RUN + "-report", (String) out.get("mailID"));
		// Key order follows the depth-first walk in parts: the mixed container, the alternative
		// body with its plain and HTML parts, then the attachments in order.
		assertEquals("[multipart/mixed, multipart/alternative, text/plain, text/html, Action_History.CSV, AH2.CSV]", parts.keySet().toString());
		// The CSV starts with the header row, ends lines with CRLF and lists row a first.
		assertTrue(parts.get("Action_History.CSV").startsWith("action,actionType,caller,startTime,duration\r\n" + RUN + "-a,ACTION,alice,2026-01-10"));
		// The plain-text part is the HTML message with its tags removed.
		assertEquals("attached", parts.get("text/plain").trim());

		// an unknown format is sent as PDF; no recipient answers the error message
		out = TestWebServer.postActionForMap("common-report-send", "{" + form + "\"format\":\"DOCX\",\"subject\":\"" + RUN + "-pdf\"}" + rest + "\"attach\":[]}");
		// A format outside the export types is sent as a PDF attachment, whose bytes begin with
		// "%PDF".
		assertTrue(received(RUN + "-pdf", (String) out.get("mailID")).get("Action_History.PDF").startsWith("%PDF"));
		// Removing the only address leaves toAddresses empty; the action answers resultCode -1 and
		// a message instead of throwing.
		out = TestWebServer.postActionForMap("common-report-send", "{" + form.replace("\"boss@example.test\"", "") + "\"format\":\"CSV\"}" + rest + "\"attach\":[]}");
		assertEquals(Arrays.asList(-1L, "The mail has no recipient."), Arrays.asList(out.get("resultCode"), out.get("errorMsg")));
	}

	@Test
	public void mailHelperSendsTextAndHtmlMailsWithTheDefaultServer() throws Exception {
		// The configuration of C01 must reach the same local SMTP server, since received only
		// reads mail from it.
		MailServerConfig config = MailConfigHelper.getMailServerConfig("C01");
		File file = File.createTempFile(RUN, ".txt");
		Files.write(file.toPath(), "file body".getBytes(StandardCharsets.UTF_8));
		MailObject text = mail(RUN + "-text", "plain body");
		// With sendAsText the body is one text/plain part, and the file is attached under the name
		// set below.
		text.setSendAsText(true);
		Attachment attachment = new Attachment();
		attachment.setPath(file.getPath());
		attachment.setName("notes.txt");
		text.attach(attachment);
		// SendMail answers the Message-ID, which received matches against the delivered mail.
		Map<String, String> parts = received(RUN + "-text", MailHelper.SendMail(config, text));
		assertEquals(Arrays.asList("plain body", "file body"), Arrays.asList(parts.get("text/plain"), parts.get("notes.txt")));
		assertTrue(file.delete());

		// An HTML mail arrives as multipart/alternative with a plain version stripped of tags, so
		// "<b>bold</b> body" also gives "bold body".
		parts = received(RUN + "-html", MailHelper.SendMail(config, mail(RUN + "-html", "<b>bold</b> body")));
		assertEquals(Arrays.asList("multipart/alternative", "bold body", "<b>bold</b> body"),
				Arrays.asList(parts.keySet().iterator().next(), parts.get("text/plain"), parts.get("text/html")));

		try {
			// An empty MailServerConfig fails with BizException key SCDP_MAIL_INVALID_CONFIG, and
			// fail() marks any send that goes through.
			MailHelper.SendMail(new MailServerConfig(), mail(RUN + "-none", "x"));
			fail();
		} catch (BizException e) {
			assertEquals("SCDP_MAIL_INVALID_CONFIG", e.getExceptionKey());
		}
	}

	@Test
	public void sysExceptionOfAKeyAloneAnswersTheErrorJson() throws Exception {
		// The action below throws a SysException with only a key; the answer is success false with
		// the generic system error message.
		Map out = TestWebServer.postActionForMap("test-report-type-action", "{}");
		assertEquals(Arrays.asList(false, "System error, please contact the administrator."), Arrays.asList(out.get("success"), out.get("message")));
	}

	/** Fails as ReportHelper.getExportReport does for a file type it has no exporter for. */
	@Controller("test-report-type-action")
	public static class UnsupportedTypeAction implements IAction {
		@Override
		public Map perform(Map inMap) {
			// Thrown with the key alone and no message text, which is the case the test above
			// checks.
			throw new SysException("REPORT_UNSUPPORTED_FILE_TYPE");
		}
	}

	// A mail of the given subject and body with one fixed recipient.
	private static MailObject mail(String subject, String msg) throws Exception {
		MailObject mail = new MailObject();
		mail.setSubject(subject);
		mail.setMsg(msg);
		mail.setToAddresses(Collections.singletonList(new InternetAddress("boss@example.test")));
		return mail;
	}

	/**
	 * The received mail of that subject and id: its parts by content type (multiparts first) or by
	 * attachment name, each with its text.
	 */
	private static Map<String, String> received(String subject, String mailId) throws Exception {
		// The SMTP server keeps every mail of the class run, so the mail is found by subject; a
		// different Message-ID means it came from another send.
		for (MimeMessage m : smtp.getReceivedMessages()) {
			if (subject.equals(m.getSubject())) {
				assertEquals(mailId, m.getMessageID());
				Map<String, String> parts = new LinkedHashMap<>();
				parts(m, parts);
				return parts;
			}
		}
		// No mail with that subject fails the test.
		throw new AssertionError("no mail " + subject);
	}

	private static void parts(Part part, Map<String, String> out) throws Exception {
		Object content = part.getContent();
		// Drops the parameters and lowercases the type, so "text/plain; charset=UTF-8" gives
		// "text/plain".
		String type = part.getContentType().split(";")[0].trim().toLowerCase();
		if (content instanceof Multipart) {
			// A container records its type with empty text before its children, so in the
			// LinkedHashMap each multipart comes ahead of its own parts.
			out.put(type, "");
			for (int i = 0; i < ((Multipart) content).getCount(); i++) {
				parts(((Multipart) content).getBodyPart(i), out);
			}
		} else {
			// getInputStream gives the decoded content, so the text below is the attachment or
			// body as written.
			try (InputStream in = part.getInputStream()) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				// Copies in 8 KB chunks until read returns no bytes.
				for (int n; (n = in.read(buf)) > 0;) {
					bytes.write(buf, 0, n);
				}
				// Attachments are keyed by file name and every other leaf by its type; a later
				// leaf with the same key replaces the earlier one.
				out.put(Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition()) ? part.getFileName() : type,
						new String(bytes.toByteArray(), StandardCharsets.UTF_8));
			}
		}
	}
}
