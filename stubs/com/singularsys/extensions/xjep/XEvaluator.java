/*
 * Stand-in for XEvaluator of Jep's commercial extension package (com.singularsys.extensions.xjep),
 * which no registry serves. With force, a variable that has an equation is recomputed from it each
 * time it is evaluated; without force its current value is used if it has one.
 */
package com.singularsys.extensions.xjep;

import com.singularsys.jep.EvaluationException;
import com.singularsys.jep.Variable;
import com.singularsys.jep.parser.Node;
import com.singularsys.jep.standard.FastEvaluator;

public class XEvaluator extends FastEvaluator {

    boolean force = true;

    public void setForce(boolean force) {
        this.force = force;
    }

    @Override
    public Object visitVar(Node node) throws EvaluationException {
        return value(node.getVar());
    }

    Object value(Variable v) throws EvaluationException {
        Node equation = v instanceof XJep.XVariable ? ((XJep.XVariable) v).equation : null;
        boolean hasValue = v.getValue() != null && v.hasValidValue();
        if (equation != null && (force || !hasValue)) {
            Object value = nodeAccept(equation);
            v.setValue(value);
            return value;
        }
        if (!hasValue) {
            throw new EvaluationException("Cannot find value of " + v.getName() + ": no equation and no value set");
        }
        return v.getValue();
    }
}
