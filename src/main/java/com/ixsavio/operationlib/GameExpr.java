/*
 * Generates arithmetic exercises and evaluates them. generate_formula picks a pattern from the
 * levels table and expands each number placeholder into random digits, one list entry per digit.
 * It evaluates the result with interpret and retries until the result is a non-negative integer
 * that passes check_digits. Evaluation first joins runs of digit symbols into number lexems, then
 * rewrites the lexem list with reduction rules, backtracking when stuck, until one lexem remains.
 */
package com.ixsavio.operationlib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameExpr
{

	/**
	 * Each row is one difficulty level, and generate_formula picks one pattern in it at random.
	 * Atoms are separated by single spaces; any atom that is not a placeholder is passed through
	 * as a symbol.
	 */
	public static String[] [] levels  =
	{
			// n[min:max] : random number in the interval ; n{size} : random number with a fixed digit count

			{ "n[1:3] + n[10:12]", "n{1} - n[1:3]" },
			{ "n[10:15] + n[2:5] + n[1:2]", "n[4:9] - n{1}" },
			{ "n[10:20] + n[4:9] + n[1:2]", "n[4:9] - n{1}" },
			{ "n[20:30] + n[4:9] + n[1:2]", "n[2:2] x n[2:5] + n[1:1]" },
			{ "n[20:30] + n[4:9] + n[1:2]", "n[2:5] x n[2:5] + n[1:2]" },
			{ "n[20:80] + n[4:9] + n[1:2]", "n[10:20] - n[4:12] + n[1:1]",
					"n[2:9] x n[2:5] + n[1:3]" },
			{ "n[20:80] + n[4:9]", "n[10:30] - n[4:12]",
					"n[2:9] x n[2:5] + n[1:3]", "n[2:5] x n[6:7] + n[1:2]" },
			{ "n[20:80] + n[4:9]", "n[10:30] - n[4:12]",
					"n[2:9] x n[2:6] + n[1:3]", "n[2:9] x n[2:6] - n[1:3]",
					"n[2:5] x n[7:8] + n[1:3]" },
			{ "n[20:80] + n[4:9]", "n[10:30] - n[4:12]",
					"n[2:9] x n[2:7] + n[1:2]", "n[2:9] x n[2:7] - n[1:2]",
					"n[2:5] x n[8:9] + n[1:3]" },
			{ "n[20:80] + n[4:9]", "n[4:9] + n[20:80]", "n[10:30] - n[4:12]",
					"n[2:9] x n[2:8] + n[1:3]", "n[2:9] x n[2:8] - n[1:3]",
					"n[2:5] x n[9:9] + n[1:4]" },
			{ "n[10:20] + n{1} - n{1}", "n[10:20] + n{1} - n{1}",
					"n[10:19] + n[10:19]", "n[3:3] x n[2:5] + n[1:2]",
					"n[1:2] x n{1} + n[1:2]",
					"n[1:2] x n{1} - n[1:5]", "n[10:20] - n[1:2] x n{1}" },

			{ "n[10:99] - n[1:19]", "n[10:99] + n[1:19]",
					"n[5:9] x n{1} + n{1}", "n[5:9] x n{1} - n{1}",
					"n{2} - n[1:2] x n{1}" },
			{ "n[10:99] - n[1:19]", "n[10:99] + n[1:19]",
					"n[5:9] x n{1} + n{1}", "n[5:9] x n{1} - n{1}",
					"n{2} - n[1:2] x n{1}" },
			{ "n[10:99] - n[1:19]", "n[10:99] + n[1:19]",
					"n[5:9] x ( n{1} + n{1} )", "n[5:9] x n{1} - n{1}",
					"( n{2} - n[1:2] ) x n{1}" },
			{ "n[10:99] - n[1:19]", "n[10:99] + n[1:19]",
					"n[5:9] x n{1} + n{1}", "n[5:9] x n{1} - n{1}",
					"( n{2} - n[1:2] ) x n{1}", "n{1} x ( n{1} + n{1} )" },
			{ "n[10:99] - n[1:19]", "n[10:99] + n[1:19]",
					"n[5:9] x n{1} + n{1}", "n[5:9] x n{1} - n{1}",
					"( n{2} - n[1:2] ) x n{1}", "n{1} x ( n{1} + n{1} )" }

	};

	static String interpret(ArrayList<String> symbol_list)

	{
		return interpret_lexems(compute_lexem_list(symbol_list));
	}

	/**
	 * Joins consecutive digit symbols into one number, for example ["1","2","+","3"] gives
	 * ["12","+","3"]; any symbol that does not parse as an integer ends the current number and is
	 * copied as it is.
	 */
	static ArrayList<String> compute_lexem_list(ArrayList<String> symbol_list)

	{
		ArrayList<String> lexem_list = new ArrayList<String>();

		// -1 means no number is being built; a finished number is flushed after the loop as well,
		// so a trailing number is not lost.
		int curr_number = -1;

		for (int idx = 0; idx < symbol_list.size(); idx++)

		{
			String s = symbol_list.get(idx);

			try

			{
				int x = Integer.parseInt(s);
				if (curr_number < 0) curr_number = x;
				else curr_number = curr_number * 10 + x;
			}

			catch (Exception e)
			{
				if (curr_number >= 0)

				{
					lexem_list.add(Integer.toString(curr_number));
					curr_number = -1;
				}
				lexem_list.add(s);
			}
		}
		if (curr_number >= 0) {
			lexem_list.add(Integer.toString(curr_number));
		}
		return lexem_list;
	}

	static void debug_list(String tag, ArrayList<String> lexems)
	{
		String st = "";
		for (String s : lexems)
			st += s + " ";
		Log.d(tag, st);

	}

	/**
	 * A one-lexem list is returned as it is, without checking that it is a number.
	 */
	static String interpret_lexems(ArrayList<String> lexems)

	{
		String ret;

		if (lexems.size() == 1)
			return lexems.get(0);

		// The order of this list sets which rule is tried first; a rule returns null when its
		// window does not match.
		ArrayList<ReductionRule> rules = new ArrayList<ReductionRule>();
		rules.add(new ProdRule());
		rules.add(new Prod2Rule());
		rules.add(new DivRule());
		rules.add(new SubRule());
		rules.add(new SumRule());
		rules.add(new ParRule());

		// apply rules, backtracking when no rule matches

		class RuleApplication
		{
			public int rule_idx;
			public int pos;

			RuleApplication(int r, int p)

			{
				rule_idx = r;
				pos = p;
			}
		}

		// These are parallel stacks: sentence_chain holds the starting list plus one list per
		// applied rule, so it is always one entry longer than rule_chain.
		ArrayList<RuleApplication> rule_chain = new ArrayList<RuleApplication>();
		ArrayList<ArrayList<String>> sentence_chain = new ArrayList<ArrayList<String>>();
		sentence_chain.add(lexems);
		ArrayList<String> curr_chain = lexems;

		boolean done = false;
		boolean fail = false;
		int pos_idx = 0;
		int rule_idx = 0;

		while (!done && !fail) {

			boolean rule_applied = false;

			// Tries the current rule at every position before moving to the next rule, and after
			// any success restarts from rule 0 at position 0.
			while (!done && !rule_applied && (rule_idx < rules.size())) {
				ReductionRule r = rules.get(rule_idx);

				if (r.input_lexem_nb() + pos_idx <= curr_chain.size()) {
					ArrayList<String> inputs = new ArrayList<String>();

					for (int i = 0; i < r.input_lexem_nb(); i++)
						inputs.add(curr_chain.get(pos_idx + i));

					// A window is skipped when a ")" lies anywhere before it or a "(" anywhere
					// after it, so operators outside a bracketed group are not reduced while that
					// group is still present.
					boolean extern_par = false;

					for (int i = 0; i < pos_idx && i < curr_chain.size(); i++)
						extern_par |= curr_chain.get(i).equals(")");
					for (int i = pos_idx + r.input_lexem_nb(); i < curr_chain
							.size(); i++)
						extern_par |= curr_chain.get(i).equals("(");
					if (extern_par)

					{
						ret = null;
					} else
						ret = r.apply(inputs);

					if (ret != null) {
						ArrayList<String> new_chain = new ArrayList<String>();

						for (int i = 0; i < pos_idx; i++)
							new_chain.add(curr_chain.get(i));

						new_chain.add(ret);

						for (int i = pos_idx + inputs.size(); i < curr_chain
								.size(); i++)
							new_chain.add(curr_chain.get(i));

						sentence_chain.add(new_chain);
						curr_chain = new_chain;

						if (curr_chain.size() == 1) done = true;

						rule_chain.add(new RuleApplication(rule_idx, pos_idx));
						rule_applied = true;
					}
				}

				if (rule_applied) {
					rule_idx = 0;
					pos_idx = 0;
				} else {
					pos_idx++;

					if (pos_idx >= curr_chain.size()) {
						pos_idx = 0;
						rule_idx++;
					}
				}
			}

			// When nothing applies, the last application is undone, the earlier list is restored,
			// and the search resumes with the same rule one position further on; with nothing left
			// to undo, evaluation fails and returns null.
			if (!done && !rule_applied) {
				if (rule_chain.size() == 0) fail = true;
				else {
					RuleApplication last_rule = rule_chain.get(rule_chain
							.size() - 1);
					rule_chain.remove(rule_chain.size() - 1);
					sentence_chain.remove(sentence_chain.size() - 1);
					curr_chain = sentence_chain.get(sentence_chain.size() - 1);
					pos_idx = last_rule.pos + 1;
					rule_idx = last_rule.rule_idx;
				}
			}
		}

		return done ? curr_chain.get(0) : null;
	}

	/**
	 * The first digit is 1 to 9, so the result has exactly n digits: n = 2 gives 10 to 99, and n =
	 * 0 gives 0.
	 */
	static int get_random_int_of_size(int n)

	{
		Random rand = new Random();
		int x = 0;
		for (int i = 0; i < n; i++) {
			x *= 10;
			x += (i == 0) ? (rand.nextInt(9) + 1) : rand.nextInt(10);
		}
		return x;
	}

	static ArrayList<String> generate_formula(int level)

	{
		Random rand = new Random();
		// Clamps the level into the table's range.
		if (level > levels.length - 1)
			level = levels.length - 1;
		if (level < 0)
			level = 0;
		String pattern = levels[level][rand.nextInt(levels[level].length)];
		ArrayList<String> f = new ArrayList<String>();
		int res;
		// Each pass draws new numbers. A null or non-numeric result makes parseInt throw, and that
		// counts as a rejection just like a negative result or a failed digit check.
		do {
			try

			{
				ArrayList<Integer> digits = new ArrayList<Integer>();
				f = interpret_formula_coding(pattern, digits);
				res = Integer.parseInt(interpret(f));

				if (!check_digits(res, digits)) res = -1;
			}

			catch (Exception e)
			{
				res = -1;
			}
		} while (res < 0);
		return f;
	}

	/**
	 * Takes the result's digits from the lowest up and removes each match from digits, so the list
	 * is changed. It returns true as soon as a result digit is not among the remaining operand
	 * digits. Example: 12 + 3 = 15 passes because 5 is missing, while 10 + 2 = 12 fails because
	 * both 2 and 1 are found; a result of 0 also fails.
	 */
	static boolean check_digits(int res, ArrayList<Integer> digits) {
		while (res > 0) {
			int n = res % 10;
			int k;
			boolean found = false;
			for (k = 0; k < digits.size(); k++)
				if (digits.get(k) == n) {
					found = true;
					digits.remove(k);
					break;
				}
			if (!found) return true;
			res /= 10;
		}
		return false;
	}

	/**
	 * Compiled lazily on first use and then shared.
	 */
	static Pattern int_size_pattern     = null;
	static Pattern int_interval_pattern = null;

	static void prepare_patterns()

	{
		if (int_size_pattern == null)
			int_size_pattern = Pattern.compile("^n\\{(.+)\\}");
		if (int_interval_pattern == null)
			int_interval_pattern = Pattern.compile("^n\\[(.+):(.+)\\]");
	}

	static boolean is_number(String coding)

	{
		prepare_patterns();
		Matcher m;
		m = int_size_pattern.matcher(coding);
		if (m.matches()) return true;
		m = int_interval_pattern.matcher(coding);
		return m.matches();
	}

	/**
	 * n{k} gives a k-digit number, and n[a:b] gives a uniform value from a to b inclusive, for
	 * example n[2:5] gives 2, 3, 4 or 5. A placeholder whose bounds do not parse falls through to
	 * 0.
	 */
	static int random_int(String coding)

	{
		Random rand = new Random();

		prepare_patterns();
		Matcher m;
		m = int_size_pattern.matcher(coding);
		if (m.matches())

		{
			try

			{
				int siz = Integer.parseInt(m.group(1));
				return get_random_int_of_size(siz);
			}

			catch (Exception e)
			{
			}
		}
		m = int_interval_pattern.matcher(coding);
		if (m.matches())

		{
			try

			{
				int the_min = Integer.parseInt(m.group(1));
				int the_max = Integer.parseInt(m.group(2));
				return rand.nextInt(the_max - the_min + 1) + the_min;
			}

			catch (Exception e)
			{
			}
		}
		return 0;
	}

	/**
	 * Example: n[10:12] drawing 11 adds the symbols "1" and "1" and the digits 1 and 1.
	 */
	static ArrayList<String> interpret_formula_coding(String coding,
			ArrayList<Integer> digits) {
		ArrayList<String> formula = new ArrayList<String>();
		String[] atoms = coding.split(" ");
		for (String a : atoms)
			if (is_number(a))

			{
				String sa = Integer.toString(random_int(a));
				for (int i = 0; i < sa.length(); i++) {
					char c = sa.charAt(i);
					// Subtracting 48, the character code of '0', turns the digit character into
					// its value.
					if (digits != null) digits.add(c - 48);
					formula.add(Character.toString(c));
				}
			}

			else formula.add(a);
		return formula;
	}
}
