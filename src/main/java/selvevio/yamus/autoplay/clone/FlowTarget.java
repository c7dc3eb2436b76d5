/*
 * Holds a condition as a list of clauses plus a parallel list of join flags (true for Or), built
 * one clause at a time or read back from a bundle whose clause entries are keyed "c" with an
 * index. pack writes the same shape, storing "or" only when it is true, which the bundle
 * constructor reads back with a default of false. describe and isTrue both skip empty clauses and
 * fold the rest strictly left to right, so And does not bind tighter than Or.
 */
package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The condition of an action (and of If and Wait Until): clauses joined by And or Or, read left
 * to right.
 */
public class FlowTarget {
    private final List<EmptyFlow> clauses = new ArrayList<>();
    /**
     * ors.get(i) tells how clause i joins the result before it; for the first non-empty clause it
     * is never read.
     */
    private final List<Boolean> ors = new ArrayList<>();

    public FlowTarget(EmptyFlow first) {
        clauses.add(first);
        ors.add(false);
    }

    public FlowTarget(SceneBundle b) {
        for (SceneBundle cb : b.getBundleList("c")) {
            clauses.add(new EmptyFlow(cb));
            ors.add(cb.getBoolean("or", false));
        }
    }

    public SceneBundle pack() {
        SceneBundle b = new SceneBundle("Condition", 1);
        for (int i = 0; i < clauses.size(); i++) {
            SceneBundle cb = clauses.get(i).pack();
            if (ors.get(i))
                cb.putBoolean("or", true);
            b.putBundle(SceneBundle.indexedKey("c", i), cb);
        }
        return b;
    }

    // Joins a clause to the ones before it, with Or when or is true, else And.
    public void add(EmptyFlow clause, boolean or) {
        clauses.add(clause);
        ors.add(or);
    }

    public void set(int index, EmptyFlow clause) {
        // Only the clause is replaced; the join flag at index stays as it was.
        clauses.set(index, clause);
    }

    public void remove(int index) {
        clauses.remove(index);
        ors.remove(index);
    }

    public int size() {
        return clauses.size();
    }

    public EmptyFlow get(int index) {
        return clauses.get(index);
    }

    public boolean isOr(int index) {
        return ors.get(index);
    }

    public boolean isEmpty() {
        for (EmptyFlow c : clauses) {
            if (!c.isEmpty())
                return false;
        }
        // A condition with no clauses, or only empty ones, is empty, and isTrue then returns true.
        return true;
    }

    public String describe(Resources r) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < clauses.size(); i++) {
            if (clauses.get(i).isEmpty())
                continue;
            // The joining word goes only between non-empty clauses, so skipped clauses leave no
            // stray And or Or.
            if (sb.length() > 0)
                sb.append(' ').append(r.getString(ors.get(i) ? R.string.word_or : R.string.word_and)).append(' ');
            sb.append(clauses.get(i).describe());
        }
        return sb.toString();
    }

    public boolean isTrue(Context context, Bundle localVars) {
        boolean result = true;
        boolean first = true;
        for (int i = 0; i < clauses.size(); i++) {
            EmptyFlow c = clauses.get(i);
            if (c.isEmpty())
                continue;
            String left = VariableExpander.expand(context, c.getLeft(), localVars);
            String right = VariableExpander.expand(context, c.getRight(), localVars);
            // The left side counts as set when expansion changed its text, or when it is not a
            // variable name at all; an unset "%x" that expands to "%x" gives false.
            boolean leftSet = !left.equals(c.getLeft()) || !VarNameUtil.isValidVarName(c.getLeft());
            boolean value = c.isTrue(left, right, leftSet);
            // Example: A true, Or B false, And C false gives (true || false) && false, which is
            // false.
            if (first)
                result = value;
            else if (ors.get(i))
                result = result || value;
            else
                result = result && value;
            first = false;
        }
        return result;
    }
}
