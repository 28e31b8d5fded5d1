package com.zaldefen.scdp.framework.core.dao;

import com.zaldefen.scdp.framework.core.dao.intf.LoadQueryFilterManager;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.core.spring.BeanFactory;
import com.zaldefen.scdp.framework.helper.SessionFactoryHelper;
import com.zaldefen.scdp.framework.helper.SysconfigHelper;
import com.zaldefen.scdp.framework.util.ListUtil;
import com.zaldefen.scdp.framework.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SQLFilterHelper {
	private SQLFilterHelper() {
	}
	/**
	 * 已知的sql关键字
	 */
	private static final List SQL_SPLITER = new ArrayList();
	static {
		// At bracket depth zero these words end a WHERE condition and mark where a new WHERE goes;
		// the brackets are listed because splitComma makes them separate tokens.
		SQL_SPLITER.add("SELECT");
		SQL_SPLITER.add("FROM");
		SQL_SPLITER.add("WHERE");
		SQL_SPLITER.add("ORDER");
		SQL_SPLITER.add("GROUP");
		SQL_SPLITER.add("HAVING");
		SQL_SPLITER.add("UNION");
		SQL_SPLITER.add("MINUS");
		SQL_SPLITER.add("(");
		SQL_SPLITER.add(")");
		SQL_SPLITER.add("START");
	}
	/**
	 * Adds join words to the splitters; used to end a FROM list or an ON condition and to rule a
	 * token out as a table alias.
	 */
	private static final List SQL_KEY_WORDS = new ArrayList();
	static {
		SQL_KEY_WORDS.addAll(SQL_SPLITER);
		SQL_KEY_WORDS.add("LEFT");
		SQL_KEY_WORDS.add("RIGHT");
		SQL_KEY_WORDS.add("JOIN");
		SQL_KEY_WORDS.add("OUTER");
		SQL_KEY_WORDS.add("INNER");
		SQL_KEY_WORDS.add("ON");
		SQL_KEY_WORDS.add("BY");
		SQL_KEY_WORDS.add("WITH");
	}
	
	/**
	 * Each entry pairs an opening and a closing symbol; renderSpecString keeps the text between
	 * them as one token, so spaces, commas and brackets inside are not split.
	 */
	private static final List<SQLComment> SQL_COMMENTS = new ArrayList();
	static {
		SQL_COMMENTS.add(new SQLComment("'","'"));
		SQL_COMMENTS.add(new SQLComment("\"","\""));
		SQL_COMMENTS.add(new SQLComment("/*","*/"));
	}
	
	/**
	 * 处理字符串，再分表
	 * @param querySql
	 * @return
	 */
	public static String[] pickUpTablesFromQuerySQL(String querySql) {
		// Collects the first token after FROM and after each comma in that list, plus the token
		// after each JOIN, lowercased; "select * from a x, b join c on" yields a, b, c, with x
		// skipped because thisistable was reset after a.
		List lResult = new ArrayList();
		querySql = querySql.replaceAll("\n", " ");
		List words = StringUtil.splitAsList(querySql, " ");
		words = renderSpecString(words);
		
		boolean matchJoinOn = false;
		boolean thisistable = true;
		for (int point = 0; point < words.size(); point++) {
			String word = (String) words.get(point);
			
			if ("FROM".equalsIgnoreCase(word)) {
				thisistable = true;
				for (point = point + 1; point < words.size(); point++) {
					String nextword = (String) words.get(point);
					if(isSQLKeyWord(nextword)) {
						break ;
					}
					if (",".equalsIgnoreCase(nextword)) {
						thisistable = true ;
						continue;
					}
					
					if(thisistable) {
						lResult.add(nextword);
						thisistable = false ;
					}
				}
				// The inner loop shares point. Stepping back one makes the outer loop read the token
				// that ended the FROM list, so a JOIN right after it still marks the next table.
				point--;
				continue;
			}

			if (matchJoinOn) {
				lResult.add(word);
				matchJoinOn = false;
				continue;
			}
			if ("JOIN".equalsIgnoreCase(word)) {
				matchJoinOn = true;
			}
		}

		String[] tables = new String[lResult.size()];
		for (int i = 0; i < lResult.size(); i++) {
			tables[i] = lResult.get(i).toString().toLowerCase();
		}
		return tables;
	}

	/**
	 * 生成新的sql
	 * @param strSql 原始sql
	 * @return string 添加过滤后的sql
	 */

	public static String runFilter(String strSql) {
		String sessionFactoryName = SessionFactoryHelper.getCurrentSessionFactoryName();

		// When this property is set, only the '|'-separated session factory names it lists are
		// filtered; an empty property lets every factory be filtered.
		String beanNames = SysconfigHelper.getProperty("sys_query_filter_session_factory_bean_names");
		if (StringUtil.isNotEmpty(beanNames)) {
			List<String> namelst = StringUtil.splitAsList(beanNames, "|");
			if (!namelst.contains(sessionFactoryName)) {
				return strSql;
			}
		}

		String newSql = strSql;
		// Filters are applied in turn, each to the SQL already rewritten by the one before; a null
		// bean or an empty list returns the input unchanged.
		LoadQueryFilterManager filterImpl = (LoadQueryFilterManager) BeanFactory.getBean("loadQueryFilter");
		if (filterImpl != null) {
			List<TableFilter> lstFilter = filterImpl.getTableFilters(strSql, sessionFactoryName);
			if (ListUtil.isNotEmpty(lstFilter)) {
				for (TableFilter filter : lstFilter) {
					newSql = appendFilter(newSql, filter);
				}
			}
		}
		return newSql;
	}

	private static ILogTracer logger = LogTracerFactory.getInstance(SQLFilterHelper.class);

	private static String appendFilter(String oldSql, TableFilter filter) {
		// An empty map has no tables to match, so the SQL is returned with its newlines still in
		// place.
		if (filter.isEmpty()) { // 无过滤条件表直接返回
			return oldSql;
		}
		// 处理字符串，准备分表
		oldSql = oldSql.replaceAll("\n", " ");
		List words = StringUtil.splitAsList(oldSql, " ");
		words = renderSpecString(words);
		// The list grows during this loop, so tokens inserted after point are scanned as well.
		for (int point = 0; point < words.size(); point++) {
			String word = (String) words.get(point);
			if (filter.isFilterTable(word)) {
				// 遇到table,判断是走join on 还是走正常的where
				if (matchJoinOn(words, point)) {
					appendJoinOnFilter(words, point, word, filter);
				} else if (matchSelectFrom(words, point) || point == words.size() - 1) {
					appendWhereFilter(words, point, word, filter);
				}
			}
		}
		StringBuffer newsql = new StringBuffer();
		String privouseWord = null;
		for (int i = 0; i < words.size(); i++) {
			String w = (String) words.get(i);
			// No space goes before ',', '(' or ')' or after a token ending in '.'; tokens select,
			// a, ',', b, from, t rejoin as "select a, b from t".
			if (privouseWord != null && !privouseWord.endsWith(".") && !",".equals(w) && !"(".equals(w) && !")".equals(w)) {
				newsql.append(" ");
			}
			newsql.append(w);
			privouseWord = w;
		}
		logger.debug(newsql.toString());
		return newsql.toString();
	}
	private static int findEndSymbol(String w,int start,String endSymbol){
		// The search starts one past the opening symbol. For a single quote, a doubled quote is
		// skipped: in 'it''s' the hit at 3 is followed by a quote, so the search resumes and
		// returns 6; -1 means unterminated.
		int delimIdx = w.indexOf(endSymbol, start + 1);
		if (delimIdx > 0 && "'".equals(endSymbol)) {
			// 两个连续单引号为转义,跳过后继续查找
			if (delimIdx < w.length() - 1 && "'".equals(w.substring(delimIdx + 1, delimIdx + 2))) {
				return findEndSymbol(w,delimIdx + 1,"'");
			}
		}
		return delimIdx;
	}
	/**
	 * s buffers words until an open quote or comment closes, so a literal split into 'a and b'
	 * comes back as one token 'a b'. Opening symbols are tried in SQL_COMMENTS order and the first
	 * present is taken, not the leftmost.
	 */
	private static List renderSpecString(List words) {
		List result = new ArrayList();
		String s = "";
		SQLComment inComment = null;
		for (Iterator iterator = words.iterator(); iterator.hasNext();) {
			String word = (String) iterator.next();
			int start = 0;
			if (StringUtil.isNotEmpty(s)) {
				s += " " + word; // 按空格split时,丢了一个分隔符.补上
			} else {
				s += word;
			}
			if(inComment==null){
				for (Iterator commentIterator = SQL_COMMENTS.iterator(); commentIterator.hasNext();) {
					SQLComment sqlComment = (SQLComment) commentIterator.next();
					start = s.indexOf(sqlComment.startSymbol,0);
					if(start>=0){
						inComment = sqlComment;
						break;
					}
				}
			}
			int end = s.length();
			if (inComment != null) {
				// Text before the opening symbol is ordinary SQL and is split normally.
				if(start>0){
					result.addAll(splitComma(s.substring(0,start)));
				}
				// Each closed quote or comment, delimiters included, becomes one token; the rest
				// of the buffer is then searched for another opening symbol.
				while (start < end){
					int delimIdx = 0;
					if(inComment==null){
						//判断starsymbol
						for (SQLComment sqlComment : SQL_COMMENTS) {
							delimIdx = s.indexOf(sqlComment.startSymbol, start);
							if(delimIdx>=0){
								inComment = sqlComment;
								break;
							}
						}
						if(delimIdx>start){
							result.addAll(splitComma(s.substring(start,delimIdx)));
						}
						if(delimIdx>=start){
							//start从starsymbol后一位开始搜索endsymbol
							start = delimIdx;
							delimIdx = findEndSymbol(s,start,inComment.endSymbol);
						}
					}else{
						//start从starsymbol后一位开始搜索endsymbol
						delimIdx = findEndSymbol(s,start,inComment.endSymbol);
					}
					// With no closing symbol, the text from start stays in s with inComment still
					// set and is joined to the next word.
					if(delimIdx<0){
						//没结尾,跳出分词
						break;
					}
					String tok = s.substring(start, delimIdx+inComment.endSymbol.length());
					if(StringUtil.isNotEmpty(tok)){
						result.add(tok);
					}
					start = delimIdx+inComment.endSymbol.length();
					inComment = null;
				}
				if(start<end){
					s = s.substring(start);
				}else{
					s="";
				}
			} else {
				result.addAll(splitComma(s));
				s = "";
			}
		}
		// An unterminated quote or comment left at the end is emitted as one unsplit token.
		if (StringUtil.isNotEmpty(s)) {
			result.add(s);
		}
		return result;
	}
	
	/**
	 * Makes each ',', '(' and ')' its own token and trims the text between them; "f(a,b)" gives f,
	 * (, a, ",", b, ).
	 */
	private static List splitComma(String s){
		List lst = new ArrayList();
		StringBuffer temp = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((',' == c || '(' == c || ')' == c)) {
				if (StringUtil.isNotEmpty(temp.toString())) {
					lst.add(temp.toString().trim());
				}
				lst.add(new String(new char[] { c }));
				temp = new StringBuffer();
			} else {
				temp.append(c);
			}
		}
		if (StringUtil.isNotEmpty(temp.toString())) {
			lst.add(temp.toString().trim());
		}
		return lst;
	}

	/**
	 * Scans forward with a running bracket depth to find where this table's query level ends. A
	 * ')' taking the depth below zero closes an enclosing subquery, so WHERE goes just before it;
	 * a top-level clause word gets WHERE inserted before it; reaching the last token appends
	 * WHERE.
	 */
	private static void appendWhereFilter(List words, int startPoint, String tablename, TableFilter filter) {
		String alias = getTableAlias(words, startPoint);
		int numberofLeftBracket = 0; // 左括号个数
		if (startPoint < words.size() - 1) {
			// 匹配where 条件结束点,
			for (int i = startPoint + 1; i < words.size(); i++) {
				String w = (String) words.get(i);
				numberofLeftBracket += numberofLeftBracket(w);
				// A ')' leaving the depth at zero or above and not last only closes a nested
				// bracket and is passed over.
				if (")".equals(w) && (numberofLeftBracket < 0 || i < words.size() - 1)) {
					// 匹配左括号
					if (numberofLeftBracket < 0) {
						words.add(i, "WHERE");
						words.add(i + 1, filter.getFilterSql(tablename, alias));
						break;
					}
				} else if (!(numberofLeftBracket <= 0 && isSQLSpliter(w) || i == words.size() - 1)) {
					continue;
				} else if (i == words.size() - 1) {
					words.add(i + 1, "WHERE");
					words.add(i + 2, filter.getFilterSql(tablename, alias));
					break;
				} else if (w.equalsIgnoreCase("WHERE")) {
					words.add(i + 1, filter.getFilterSql(tablename, alias));
					words.add(i + 2, "and");
					words.add(i + 3, "(");
					words.add(conditionEnd(words, i + 4, false), ")");
					break;
				} else {
					// For example "from t order by x" becomes "from t WHERE F order by x".
					words.add(i, "WHERE");
					words.add(i + 1, filter.getFilterSql(tablename, alias));
					break;
				}
			}
		} else {
			words.add(startPoint + 1, " WHERE ");
			words.add(startPoint + 2, filter.getFilterSql(tablename, alias) + " ");
		}
	}
	
	/**
	 * The next token is the alias if it is only letters, digits and underscores and not a keyword,
	 * so "emp e where" gives e and "emp where" gives emp.
	 */
	private static String getTableAlias(List words, int startPoint) {
		// 处理表别名
		String alias = (String) words.get(startPoint);
		if (startPoint + 1 < words.size()) {
			String nextword = (String) words.get(startPoint + 1);
			if (nextword.matches("[a-zA-Z0-9_]*") && !isSQLKeyWord(nextword)) {
				alias = nextword;
			}
		}
		return alias;
	}

	/**
	 * Without an ON, "ON filter" is inserted at the first keyword or the last token reached, so
	 * "join t left join" becomes "join t ON F left join".
	 */
	private static void appendJoinOnFilter(List words, int startPoint, String tablename, TableFilter filter) {
		String alias = getTableAlias(words, startPoint);
		if (startPoint < words.size() - 1) {
			for (int i = startPoint + 1; i < words.size(); i++) {
				String w = (String) words.get(i);
				// An existing ON gets the filter joined with "and" in front of its bracketed condition.
				if ("ON".equalsIgnoreCase(w)) {
					words.add(i + 1, filter.getFilterSql(tablename, alias));
					words.add(i + 2, "and");
					words.add(i + 3, "(");
					words.add(conditionEnd(words, i + 4, true), ")");
					break;
				} else if (isSQLKeyWord(w) || i == words.size() - 1) {
					words.add(i, "ON");
					words.add(i + 1, filter.getFilterSql(tablename, alias));
					break;
				}
			}
		} else {
			words.add(startPoint + 1, " ON ");
			words.add(startPoint + 2, filter.getFilterSql(tablename, alias) + " ");
		}
	}

	/**
	 * Index of the token that ends the condition starting at start: a ')' of the enclosing level, a
	 * clause word of this level (for an ON condition also a join word), or the end of the SQL.
	 */
	private static int conditionEnd(List words, int start, boolean isOn) {
		int numberofLeftBracket = 0;
		for (int i = start; i < words.size(); i++) {
			String w = (String) words.get(i);
			numberofLeftBracket += numberofLeftBracket(w);
			// A ')' that brings the depth back to zero closes a bracket opened inside the
			// condition, so in "( a or b ) and c" scanning goes past it.
			if (numberofLeftBracket < 0 || numberofLeftBracket == 0 && !")".equals(w) && (isOn ? isSQLKeyWord(w) : isSQLSpliter(w))) {
				return i;
			}
		}
		return words.size();
	}

	private static boolean matchJoinOn(List words, int point) {
		// 前一个词为JOIN时走join on
		if (point - 1 > 0 && "JOIN".equalsIgnoreCase(words.get(point - 1).toString())) {
			return true;
		}
		return false;
	}

	/**
	 * Walks back to the nearest SELECT; going backwards a ')' makes the depth negative, so words
	 * inside an earlier closed bracket group are ignored. True only if a FROM lies between that
	 * SELECT and the table: in "select t from t" only the second t qualifies.
	 */
	private static boolean matchSelectFrom(List words, int point) {
		// 向前找最后的select , 是否from 包含此表
		boolean findFrom = false;
		boolean findSelect = false;
		int numberofLeftBracket = 0; // 左括号个数
		for (int i = point - 1; i >= 0; i--) {
			String word = (String) words.get(i);
			numberofLeftBracket += numberofLeftBracket(word);
			if (numberofLeftBracket >= 0 && isSQLSpliter(word)) {
				if (word.equalsIgnoreCase("FROM")) {
					findFrom = true;
				} else if (word.equalsIgnoreCase("SELECT")) {
					if (findFrom) {
						findSelect = true;
					}
					break;
				}
			}
		}
		return findSelect && findFrom;
	}

	private static int numberofLeftBracket(String word) {
		int num = 0;
		// Single-quoted literal tokens count as zero so brackets inside strings do not shift the
		// depth.
		if (word.startsWith("'") && word.endsWith("'")) {
			return num;
		}
		for (int i = 0; i < word.length(); i++) {
			char c = word.charAt(i);
			if ('(' == c) {
				num++;
			} else if (')' == c) {
				num--;
			}
		}
		return num;
	}
	
	/**
	 * False without "SELECT " or when any exkeyword occurs, otherwise true if any keyword occurs;
	 * matching is case-insensitive, and a match at index 0 is not counted because indexOf must be
	 * above zero.
	 */
	public static boolean needAppend(String sql, String[] exkeyword, String[] keywords) {
		String upperSQL = sql.toUpperCase();
		if (upperSQL.indexOf("SELECT ") < 0)
			return false;
		for (int i = 0; i < exkeyword.length; i++) {
			if (upperSQL.indexOf(exkeyword[i].toUpperCase()) > 0)
				return false;
		}
		for (int i = 0; i < keywords.length; i++) {
			if (upperSQL.indexOf(keywords[i].toUpperCase()) > 0)
				return true;
		}
		return false;
	}

	/**
	 * Both lookups compare case-insensitively by a linear scan of the list.
	 */
	private static boolean isSQLSpliter(String word) {
		for (Iterator iterator = SQL_SPLITER.iterator(); iterator.hasNext();) {
			String sqlKey = (String) iterator.next();
			if (word.equalsIgnoreCase(sqlKey)) {
				return true;
			}
		}
		return false;
	}
	private static boolean isSQLKeyWord(String word) {
		for (Iterator iterator = SQL_KEY_WORDS.iterator(); iterator.hasNext();) {
			String sqlKey = (String) iterator.next();
			if (word.equalsIgnoreCase(sqlKey)) {
				return true;
			}
		}
		return false;
	}
}
