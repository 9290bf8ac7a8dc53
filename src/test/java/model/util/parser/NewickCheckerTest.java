/*
 * Checks that NewickChecker.checkString accepts good Newick lines and refuses bad ones, passing -1
 * as the second argument each time and the line itself as the failure message. Accepted lines
 * include a missing final semicolon, surrounding spaces, branch lengths, percent-and-hash hybrid
 * labels, bracketed edge sets and quoted names.
 */
package model.util.parser;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class NewickCheckerTest {

	@Test
	void acceptsGoodLines() {
		NewickChecker c = new NewickChecker();
		for (String s : new String[] { "((e,d),(c,(a,b)))", "((e,d),(c,(a,b)));", "(a);", " ((j,i)4) ; ",
				"((a:0.1,b:0.2)0.95:0.3,c:0.4):0.0;", "((a,(b)29.0%#H0:0.0),29.0%#H0:0.0);",
				"((a:1.0[[0, 1]],b:1.0[[1]]):1.0[[0, 1]],c:1.0[[0]]);", "('x y',z);" })
			assertTrue(c.checkString(s, -1), s);
	}

	@Test
	void rejectsBadLines() {
		NewickChecker c = new NewickChecker();
		// The refused lines include unbalanced or extra brackets, text after a closed group, a
		// doubled semicolon, a space inside a name, a non-number length, an unclosed bracket or
		// quote, and null.
		for (String s : new String[] { "", "   ", ";", "((a,b)", "(a,b));", "(a,b)x(c)", "(a,b);;", "(a b,c)",
				"(a:x,b)", "(a[0,b)", "('a,b)", null })
			assertFalse(c.checkString(s, -1), s);
	}
}
