/*
 * Models one condition clause as a left string, an index into OPERATORS and a right string, packed
 * into a SceneBundle under "lhs", "op" and "rhs". isTrue dispatches on the operator's text to a
 * wildcard match, a regex search, a numeric comparison, a parity test of the left value, or the
 * set flag. The caller supplies the already expanded values and whether the left value is set.
 * describe renders the clause for display and leaves out the right value for operators from index
 * 8 on.
 */
package selvevio.yamus.autoplay.clone;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * One clause of an action's condition: left value, operator, right value. A new clause is empty
 * until its left value is entered.
 */
public class EmptyFlow {
    /**
     * Order matters: op is stored as an index, and describe hides the right value from index 8
     * (even, odd, set, !set) onward.
     */
    public static final String[] OPERATORS = {"~", "!~", "~R", "!~R", "<", ">", "=", "!=", "even", "odd", "set", "!set"};

    private String left = "";
    private int op;
    private String right = "";

    public EmptyFlow() {
    }

    public EmptyFlow(String left, int op, String right) {
        this.left = left;
        this.op = op;
        this.right = right;
    }

    public EmptyFlow(SceneBundle b) {
        // Missing keys give empty strings and op 0, which is "~".
        this(b.getString("lhs", ""), b.getInt("op", 0), b.getString("rhs", ""));
    }

    public SceneBundle pack() {
        SceneBundle b = new SceneBundle("Clause", 1);
        b.put("lhs", left);
        b.put("op", op);
        b.put("rhs", right);
        return b;
    }

    public String getLeft() {
        return left;
    }

    public int getOp() {
        return op;
    }

    public String getRight() {
        return right;
    }

    public boolean isEmpty() {
        return left.length() == 0;
    }

    public String describe() {
        // Example: left "x", op 6, right "3" gives "x = 3"; op 10 gives "x set".
        return left + " " + OPERATORS[op] + (op >= 8 ? "" : " " + right);
    }

    /**
     * Applies the operator to the expanded values. A left value still holding its own variable
     * name counts as unset. ~ matches a pattern with * and / for alternatives, case-insensitively.
     */
    public boolean isTrue(String leftValue, String rightValue, boolean leftSet) {
        switch (OPERATORS[op]) {
            case "~":
                return matchesPattern(leftValue, rightValue);
            case "!~":
                return !matchesPattern(leftValue, rightValue);
            case "~R":
                return matchesRegex(leftValue, rightValue);
            case "!~R":
                return !matchesRegex(leftValue, rightValue);
            case "<":
            case ">":
            case "=":
            case "!=":
                return compare(leftValue, rightValue);
            case "even":
            case "odd":
                try {
                    // Example: "-3" gives -3 % 2 = -1, which is not 0, so it counts as odd; a
                    // value such as "2.0" fails to parse and is false for both.
                    long n = Long.parseLong(leftValue.trim());
                    return (n % 2 == 0) == OPERATORS[op].equals("even");
                } catch (NumberFormatException e) {
                    return false;
                }
            case "set":
                return leftSet;
            // Reached only for "!set" while op stays within the array.
            default:
                return !leftSet;
        }
    }

    private boolean compare(String l, String r) {
        double a, b;
        try {
            // Both sides must parse as numbers; otherwise every comparison, including !=, is
            // false.
            a = Double.parseDouble(l.trim());
            b = Double.parseDouble(r.trim());
        } catch (NumberFormatException e) {
            return false;
        }
        switch (OPERATORS[op]) {
            case "<":
                return a < b;
            case ">":
                return a > b;
            case "=":
                // The values are compared as doubles, so "1" and "1.0" are equal.
                return a == b;
            default:
                return a != b;
        }
    }

    private static boolean matchesPattern(String value, String pattern) {
        // Each alternative must match the whole value. Example: "a*b/c" tries a.*b, then c.
        for (String alt : pattern.split("/")) {
            StringBuilder re = new StringBuilder();
            // The limit -1 keeps trailing empty parts, so a trailing * still adds .* at the end.
            for (String part : alt.split("\\*", -1)) {
                if (re.length() > 0 || alt.startsWith("*"))
                    re.append(".*");
                re.append(Pattern.quote(part));
            }
            if (Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value).matches())
                return true;
        }
        return false;
    }

    private static boolean matchesRegex(String value, String regex) {
        try {
            // Unlike ~, this is case-sensitive and uses find, so a match anywhere in the value is
            // enough; an invalid pattern counts as no match.
            return Pattern.compile(regex).matcher(value).find();
        } catch (PatternSyntaxException e) {
            return false;
        }
    }
}
