/*
 * Stand-in for the exchanges' own trading servers that speak MEBS XML: the MEBS routes of the
 * backend stand-in.
 */
package backend;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The exchanges' own trading servers that speak the MEBS XML protocol (the app's "client"
 * exchanges), reached at the URLs this stand-in hands out in each exchange's srvURLMap
 * ({@code /mebs/<tradeName>/trade}, {@code .../money}, {@code .../bind}). A request is
 * {@code <MEBS_MOBILE><REQ name="action">fields</REQ>}; the reply is {@code <MEBS_MOBILE><REP name="action"><RESULT><RETCODE/><MESSAGE/>...</RESULT>
 * <RESULTLIST><REC/>...</RESULTLIST></REP>}, sent in GB18030 like the exchanges do. Every answer is
 * computed by {@link TradeBook} from the request and the stored accounts, orders and funds; a
 * negative RETCODE is an error, -201 a session that is unknown or has expired.
 */
public class MebsExchange implements Backend.RawRoute {
    public static final String PATH = "/mebs/";

    private static final Charset GB18030 = Charset.forName("GB18030");

    private final TradeBook book;

    MebsExchange(TradeBook book) {
        this.book = book;
    }

    /** The srvURLMap an exchange gets, for a server reached at baseUrl (e.g. http://127.0.0.1:8080). */
    public static Map<String, String> srvUrlMap(String baseUrl, String tradeName) {
        Map<String, String> map = new HashMap<String, String>();
        String root = baseUrl + PATH + tradeName;
        map.put("trade", root + "/trade");
        map.put("money", root + "/money");
        map.put("bind_url", root + "/bind");
        map.put("user_agent", "MEBS-Mobile/1.0 (" + tradeName + ")");
        return map;
    }

    @Override
    public Backend.Reply answer(String path, Map<String, String> headers, byte[] body) throws IOException {
        String tradeName = path.substring(PATH.length()).split("/")[0];
        TradeBook.Desk desk = book.deskByName(tradeName);
        try {
            Map<String, String> req = parse(body);
            String action = req.get("@name");
            return reply(200, answer(desk, action == null ? "" : action, req));
        } catch (Exception e) {
            return reply(400, "<error>" + escape(String.valueOf(e.getMessage())) + "</error>");
        }
    }

    /** The reply XML for one request. */
    String answer(TradeBook.Desk desk, String action, Map<String, String> req) {
        Reply r = new Reply();
        try {
            synchronized (book) {
                dispatch(book, desk, action, req, r);
            }
        } catch (TradeBook.TradeException e) {
            r.result.setLength(0);
            r.list = null;
            r.retcode = Long.parseLong(e.code);
            r.message = e.getMessage();
            if ("hqjmc".equals(action)) {
                // the reply always carries a JMC (the app's reader requires one), 0 when none was issued
                r.field("JMC", "0");
            }
        }
        String root = "hqjmc".equals(action) ? "MEBS" : "MEBS_MOBILE";
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"GB18030\" standalone=\"yes\" ?>");
        sb.append('<').append(root).append("><REP name=\"").append(escape(action)).append("\"><RESULT>");
        sb.append("<RETCODE>").append(r.retcode).append("</RETCODE>");
        sb.append("<MESSAGE>").append(escape(r.message)).append("</MESSAGE>");
        sb.append(r.result);
        sb.append("</RESULT>");
        if (r.list != null) {
            sb.append("<RESULTLIST>").append(r.list).append("</RESULTLIST>");
        }
        sb.append("</REP></").append(root).append('>');
        return sb.toString();
    }

    private static class Reply {
        long retcode = 0;
        String message = "成功";
        final StringBuilder result = new StringBuilder();
        StringBuilder list;

        void field(String name, Object value) {
            result.append('<').append(name).append('>').append(escape(String.valueOf(value))).append("</").append(name).append('>');
        }

        StringBuilder rec() {
            if (list == null) {
                list = new StringBuilder();
            }
            return list;
        }
    }

    private void dispatch(TradeBook book, TradeBook.Desk desk, String action, Map<String, String> req, Reply r) throws TradeBook.TradeException {
        if ("hqjmc".equals(action)) {
            if (!desk.gnntMarketId.equals(req.get("SCBH"))) {
                throw new TradeBook.TradeException(TradeBook.ERR_ARGUMENT, "市场编号错误");
            }
            r.field("JMC", book.issueJmc(desk, req.get("JYYBH"), req.get("JYMM"), req.get("SCBH")));
            r.message = "查询成功";
            return;
        }
        if ("user_login".equals(action)) {
            TradeBook.Session s = book.loginMebs(desk, req.get("U"), req.get("PASSWORD"), req.get("IC"));
            // the session id goes back as the (positive) return code
            r.retcode = Long.parseLong(s.key);
            r.message = "登录成功";
            r.field("LAST_TIME", TradeBook.formatTime(book.now()));
            r.field("MODULE_ID", s.moduleId);
            r.field("USERID", s.account.id);
            r.field("NAME", s.account.name);
            return;
        }
        // everything else needs a session: U is the account, S_I the session id
        TradeBook.Session session = book.session(desk, req.get("S_I"), req.get("U"));
        TradeBook.Account acct = session.account;
        if ("sys_time_query".equals(action)) {
            r.field("SYS_TIME", TradeBook.formatTime(book.now()));
            r.field("LAST_ID", acct.orders.size());
            r.field("TD_CNT", acct.deals.size());
        } else if ("user_logoff".equals(action)) {
            book.logout(desk, session.key);
            r.message = "退出成功";
        } else if ("check_user".equals(action)) {
            r.field("MODULE_ID", session.moduleId);
            r.message = "用户在线";
        } else if ("change_password".equals(action)) {
            book.changePassword(acct, req.get("OLD_PASSWORD"), req.get("NEW_PASSWORD"), null);
            r.message = "密码修改成功";
        } else if ("firm_info".equals(action)) {
            double mv = book.marketValue(desk, acct);
            r.field("IN_F", money(acct.inTotal));
            r.field("OU_F", money(acct.outTotal));
            r.field("DQ", money(acct.cash));
            r.field("UF", money(acct.cash));
            r.field("HK_B", money(acct.frozen));
            r.field("HK_S", money(0));
            r.field("MV", money(mv));
            r.field("JYSQY", money(acct.cash + acct.frozen + mv));
            r.field("FI", acct.id);
            r.field("FN", acct.name);
            r.message = "资金查询成功";
        } else if ("holding_query".equals(action)) {
            StringBuilder l = r.rec();
            for (TradeBook.Holding h : acct.holdings.values()) {
                double last = book.lastPrice(desk, h.code, h.cost);
                l.append("<REC>");
                tag(l, "CU_I", acct.id);
                tag(l, "CO_I", h.code);
                tag(l, "SE_H", h.qty);
                tag(l, "BU_H", h.qty);
                tag(l, "S_V_H", h.available());
                tag(l, "B_V_H", h.frozen);
                tag(l, "BU_A", String.format(Locale.US, "%.6f", h.cost));
                tag(l, "MV", String.format(Locale.US, "%.6f", last * h.qty));
                tag(l, "FL_P", price(last));
                l.append("</REC>");
            }
            r.message = acct.holdings.isEmpty() ? "没有持仓记录" : "查询成功";
        } else if ("my_order_query".equals(action)) {
            StringBuilder l = r.rec();
            for (TradeBook.Order o : book.todaysOrders(acct)) {
                l.append("<REC>");
                tag(l, "TIME", TradeBook.formatTime(o.time));
                tag(l, "CO_I", o.code);
                tag(l, "OR_N", o.no);
                tag(l, "TYPE", o.side);
                tag(l, "PRI", price(o.price));
                tag(l, "QTY", o.qty);
                tag(l, "WD_T", o.status == TradeBook.ST_CANCELLED || o.status == TradeBook.ST_PART_CANCELLED ? o.remaining() : 0);
                tag(l, "BAL", o.remaining());
                tag(l, "STA", o.status);
                l.append("</REC>");
            }
            r.message = "查询成功";
        } else if ("query_trade".equals(action)) {
            StringBuilder l = r.rec();
            int today = TradeBook.dateInt(book.now());
            for (TradeBook.Deal d : book.deals(acct, today, today)) {
                l.append("<REC>");
                tag(l, "TR_N", d.no);
                tag(l, "CO_I", d.code);
                tag(l, "PR", price(d.price));
                tag(l, "TI", TradeBook.formatTime(d.time));
                tag(l, "TY", d.side);
                tag(l, "QTY", d.qty);
                tag(l, "COMM", money(0));
                tag(l, "LIQPL", money(0));
                tag(l, "OR_N", d.orderNo);
                l.append("</REC>");
            }
            r.message = "查询成功";
        } else if ("query_commodity".equals(action)) {
            StringBuilder l = r.rec();
            String only = req.get("COMMODITY_ID");
            for (TradeBook.Commodity c : desk.commodities.values()) {
                if (only != null && only.length() > 0 && !only.equals(c.code)) {
                    continue;
                }
                l.append("<REC>");
                tag(l, "CO_I", c.code);
                tag(l, "CO_N", c.name);
                tag(l, "CT_S", "GP");
                tag(l, "L_SET", TradeBook.dateInt(book.now() - 24L * 3600 * 1000));
                tag(l, "PR_C", price(c.preClose));
                tag(l, "STA", c.status);
                tag(l, "SP_U", price(c.limitUp()));
                tag(l, "SP_D", price(c.limitDown()));
                tag(l, "SPREAD", price(c.tick));
                l.append("</REC>");
            }
            r.message = "查询成功";
        } else if ("commodity_data_query".equals(action)) {
            TradeBook.Commodity c = book.commodity(desk, req.get("COMMODITY_ID"));
            StringBuilder l = r.rec();
            l.append("<REC>");
            tag(l, "CO_I", c.code);
            tag(l, "CO_N", c.name);
            tag(l, "CHA", money(c.turnover));
            tag(l, "LAST", price(c.last));
            l.append("<BSL>");
            for (int i = 0; i < 5 && (i < c.bids.size() || i < c.asks.size()); i++) {
                l.append("<BS>");
                tag(l, "BP", i < c.bids.size() ? price(c.bids.get(i).price) : "0");
                tag(l, "SP", i < c.asks.size() ? price(c.asks.get(i).price) : "0");
                tag(l, "BQ", i < c.bids.size() ? c.bids.get(i).qty : 0);
                tag(l, "SQ", i < c.asks.size() ? c.asks.get(i).qty : 0);
                l.append("</BS>");
            }
            l.append("</BSL>");
            tag(l, "HIGH", price(c.high == 0 ? c.last : c.high));
            tag(l, "LOW", price(c.low == 0 ? c.last : c.low));
            l.append("</REC>");
            r.message = "查询成功";
        } else if ("order_submit".equals(action)) {
            int side = parseInt(req.get("BUY_SELL"));
            double price = parseDouble(req.get("PRICE"));
            long qty = parseInt(req.get("QTY"));
            TradeBook.Order o = book.submit(desk, acct, req.get("COMMODITY_ID"), side, price, qty);
            // the order number goes back as the return code
            r.retcode = o.no;
            r.message = "委托成功";
        } else if ("order_cancel".equals(action)) {
            book.cancel(acct, req.get("ORDER_NO"));
            r.message = "撤单成功";
        } else if ("init_money_pwd".equals(action)) {
            // 2: the fund password has been set
            r.field("HAS_P", acct.fundPassword != null && acct.fundPassword.length() > 0 ? 2 : 1);
            r.message = "查询成功";
        } else if ("firm_banks_query".equals(action)) {
            StringBuilder l = r.rec();
            l.append("<REC>");
            tag(l, "BK_ID", acct.bankNo);
            tag(l, "BK_N", acct.bankName);
            // "0": asked for; transfers here need the fund password only
            tag(l, "ASK_B_P", "1");
            tag(l, "ASK_F_P", "0");
            l.append("</REC>");
            r.field("TTLREC", 1);
            r.message = "查询成功";
        } else if ("in_out_funds".equals(action)) {
            int type = parseInt(req.get("TYPE"));
            TradeBook.Transfer t = book.transfer(acct, type, req.get("B_I"), parseDouble(req.get("M")), req.get("F_P"));
            r.message = (t.direction == 0 ? "入金" : "出金") + "成功，金额" + money(t.amount);
        } else if ("funds_records".equals(action)) {
            StringBuilder l = r.rec();
            for (TradeBook.Transfer t : book.transfers(acct, dashDate(req.get("START_DATE")), dashDate(req.get("END_DATE")))) {
                l.append("<REC>");
                tag(l, "M_NU", acct.id);
                tag(l, "R_NU", t.no);
                tag(l, "MO", String.format(Locale.US, "%.6f", t.amount));
                tag(l, "C_T", t.direction);
                tag(l, "DA", new SimpleDateFormat("yyyyMMdd").format(new java.util.Date(t.time)));
                tag(l, "ST", "成功");
                tag(l, "T_B", t.bankName);
                tag(l, "NOTE", t.direction == 0 ? "银行转入" : "转出到银行");
                l.append("</REC>");
            }
            r.message = "查询成功";
        } else if ("change_funds_password".equals(action)) {
            book.changeFundPassword(acct, req.get("OLD_PASSWORD"), req.get("NEW_PASSWORD"));
            r.message = "资金密码修改成功";
        } else {
            throw new TradeBook.TradeException(TradeBook.ERR_ARGUMENT, "不支持的请求：" + action);
        }
    }

    // ------------------------------------------------------------------ helpers

    /** REQ's "name" attribute as "@name" and each child element's text under its tag name. */
    public static Map<String, String> parse(byte[] body) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setExpandEntityReferences(false);
        Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
        Map<String, String> map = new HashMap<String, String>();
        NodeList reqs = doc.getElementsByTagName("REQ");
        if (reqs.getLength() == 0) {
            return map;
        }
        Element req = (Element) reqs.item(0);
        map.put("@name", req.getAttribute("name"));
        NodeList children = req.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                map.put(n.getNodeName(), n.getTextContent().trim());
            }
        }
        return map;
    }

    private static int dashDate(String s) {
        if (s == null || s.length() == 0) {
            return 0;
        }
        try {
            return TradeBook.dateInt(new SimpleDateFormat("yyyy-MM-dd").parse(s).getTime());
        } catch (ParseException e) {
            return 0;
        }
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static double parseDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.4f", v);
    }

    private static String price(double v) {
        return String.format(Locale.US, "%.3f", v);
    }

    private static void tag(StringBuilder sb, String name, Object value) {
        sb.append('<').append(name).append('>').append(escape(String.valueOf(value))).append("</").append(name).append('>');
    }

    static String escape(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Backend.Reply reply(int status, String xml) {
        return new Backend.Reply(status, "text/xml; charset=GB18030", xml.getBytes(GB18030));
    }
}
