/* Stand-in for the app's server, on this machine's loopback (com.sun.net.httpserver), started
 * in-process by the start and the tests. It reads its seed accounts and recharge cards from
 * stubs/server-seed.txt and keeps balances, recharge and call records while it runs. Pages take
 * the app's JSON and answer {"result", "replystr"}: *.jsp under any path, msp/sign (a SHA1withRSA
 * signature with a key made at start) and the pages under /m/. */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each request goes through handle, which answers paths under /m/ with an HTML page and all others
 * with JSON, both under one lock on the server; jsonReply turns a Refusal into result err
 * (erralipaysign for sign) with the reason as replystr, turns any other exception, such as a body
 * that is not JSON, into a fixed err reply, and turns a page that answer does not know into a 404.
 */
public class NetcallServer implements HttpHandler {
	private static class Account {
		String password;
		int balance;
		List<String> recharges = new ArrayList<String>();
		List<String> calls = new ArrayList<String>();
	}

	private static class Card {
		int type;
		String password;
		int value;
		boolean used;
	}

	/** A request the server turns down, with the reason it gives. */
	private static class Refusal extends Exception {
		Refusal(String reason) {
			super(reason);
		}
	}

	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, Card> cards = new HashMap<String, Card>();
	private final List<String> feedbacks = new ArrayList<String>();
	private String newsTime = "";
	private final KeyPair keyPair;

	/**
	 * Starts the server once in this JVM, on the port of the app's server address. The mark is a
	 * system property, as each Robolectric sandbox loads this class anew.
	 */
	public static synchronized void start(String serverUrl) throws Exception {
		if (System.getProperty("stub.NetcallServer") == null) {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(serverUrl).getPort()), 0);
			server.createContext("/", new NetcallServer(new File("stubs/server-seed.txt")));
			server.start();
			System.setProperty("stub.NetcallServer", serverUrl);
		}
	}

	private NetcallServer(File seed) throws Exception {
		for (String line : Files.readAllLines(seed.toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\s+");
			if (f[0].equals("account")) {
				Account account = new Account();
				account.password = f[2];
				account.balance = Integer.parseInt(f[3]);
				accounts.put(f[1], account);
			} else if (f[0].equals("card")) {
				Card card = new Card();
				card.type = Integer.parseInt(f[1]);
				card.password = f[3];
				card.value = Integer.parseInt(f[4]);
				cards.put(f[2], card);
			} else if (f[0].equals("news")) {
				newsTime = line.trim().substring(5);
			}
		}
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		keyPair = generator.generateKeyPair();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String page = path.substring(path.lastIndexOf('/') + 1);
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		int status = 200;
		String type = "application/json";
		String reply;
		synchronized (this) {
			if (path.startsWith("/m/")) {
				type = "text/html";
				reply = htmlPage(page);
			} else {
				reply = jsonReply(page, body);
			}
		}
		if (reply == null) {
			status = 404;
			reply = "";
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		// An empty reply, as from a 404, is sent with length -1, which tells HttpServer that no
		// body follows.
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String jsonReply(String page, String body) {
		JSONObject reply = new JSONObject();
		try {
			String result;
			try {
				result = answer(page, new JSONObject(body), reply);
			} catch (Refusal refusal) {
				result = page.equals("sign") ? "erralipaysign" : "err";
				reply.put("replystr", refusal.getMessage());
			}
			return result == null ? null : reply.put("result", result).toString();
		} catch (Exception e) {
			return "{\"result\":\"err\",\"replystr\":\"请求格式错误\"}";
		}
	}

	/** Acts on one page's request; returns the result word, or null for a page it does not have. */
	private String answer(String page, JSONObject request, JSONObject reply) throws Exception {
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		if (page.equals("sign")) {
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(keyPair.getPrivate());
			signature.update(field(request, "stringToSign").getBytes(StandardCharsets.UTF_8));
			reply.put("replystr", Base64.getEncoder().encodeToString(signature.sign()));
			return "okalipaysign";
		} else if (page.equals("Login.jsp")) {
			account(request, "mima");
			reply.put("replystr", "登录成功").put("newstime", newsTime);
		} else if (page.equals("BalanceQuery.jsp")) {
			reply.put("replystr", account(request, "mima").balance + ".00元");
		} else if (page.equals("GetBalance.jsp")) {
			reply.put("replystr", "您的账户" + field(request, "zhanghao") + "当前余额为" + account(request, null).balance + ".00元");
		} else if (page.equals("ClientCall.jsp")) {
			account(request, null).calls.add(now + " 回拨 " + field(request, "duifang"));
			reply.put("replystr", "回拨请求已受理，请注意接听来电");
		} else if (page.equals("ModifyPswd.jsp")) {
			account(request, "jiumima").password = field(request, "xinmima");
			reply.put("replystr", "密码修改成功");
		} else if (page.equals("Feedback.jsp")) {
			account(request, null);
			feedbacks.add(field(request, "zhanghao") + ": " + field(request, "content"));
			reply.put("replystr", "感谢您的反馈，我们会尽快处理");
		} else if (page.equals("RechargeCard.jsp")) {
			Account account = account(request, null);
			Card card = cards.get(field(request, "cardNo"));
			// All checks come before any change, so a refused card keeps its used flag and the
			// account's balance is left as it was.
			if (card == null || card.type != request.optInt("cardTypeId") || !card.password.equals(field(request, "cardPswd"))) {
				throw new Refusal("充值卡卡号或密码错误");
			} else if (card.used) {
				throw new Refusal("该充值卡已被使用");
			} else if (card.value != request.optInt("val")) {
				throw new Refusal("充值卡面额为" + card.value + "元，与所选充值金额不符");
			}
			card.used = true;
			account.balance += card.value;
			account.recharges.add(now + " 充值卡充值 " + card.value + "元");
			reply.put("replystr", "充值成功，账户余额为" + account.balance + ".00元");
		} else if (page.equals("GetRechargeList.jsp") || page.equals("GetCallList.jsp")) {
			Account account = account(request, "mima");
			List<String> records = page.equals("GetCallList.jsp") ? account.calls : account.recharges;
			reply.put("replystr", records.isEmpty() ? "暂无记录" : String.join("\n", records));
		} else {
			return null;
		}
		return "ok";
	}

	/** The account named by zhanghao; with a password key, its password must match. */
	private Account account(JSONObject request, String passwordKey) throws Refusal {
		Account account = accounts.get(field(request, "zhanghao"));
		if (account == null) {
			throw new Refusal("该账号不存在");
		}
		if (passwordKey != null && !account.password.equals(field(request, passwordKey))) {
			throw new Refusal("账号或密码错误");
		}
		return account;
	}

	private static String field(JSONObject request, String key) throws Refusal {
		String value = request.optString(key, "").trim();
		if (value.equals("")) {
			throw new Refusal("缺少参数" + key);
		}
		return value;
	}

	private String htmlPage(String page) {
		String title;
		String text;
		if (page.equals("announcement.jsp")) {
			title = "最新公告通知";
			text = newsTime + " 系统升级完成，通话更清晰。";
		} else if (page.equals("ratedesc.jsp")) {
			title = "帮助信息";
			text = "回拨：输入号码后点击呼叫，系统将回拨您的手机；直拨：通过网络直接呼出。";
		} else if (page.equals("FAQ.jsp")) {
			title = "常见问题及帮助";
			text = "余额不足时请在充值页面选择金额和充值方式。";
		} else {
			return null;
		}
		return "<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + text + "</p></body></html>";
	}
}
