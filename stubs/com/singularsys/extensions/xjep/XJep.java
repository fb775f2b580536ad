/*
 * Stand-in for XJep of Jep's commercial extension package (com.singularsys.extensions.xjep),
 * which no registry serves. Built on the served Jep 3.4; holds only the members Newton-II calls:
 * equations of variables set by assignments, their (re)calculation and the variables of a tree.
 */
package com.singularsys.extensions.xjep;

import com.singularsys.jep.EvaluationException;
import com.singularsys.jep.Jep;
import com.singularsys.jep.JepException;
import com.singularsys.jep.Variable;
import com.singularsys.jep.VariableFactory;
import com.singularsys.jep.parser.Node;
import java.util.LinkedHashSet;
import java.util.Set;

public class XJep extends Jep {

    public XJep() {
        super();
        setComponent(new XEvaluator());
        setComponent(new VariableFactory() {
            @Override
            public Variable createVariable(String name, Object value) {
                XVariable v = new XVariable(name);
                v.setValue(value);
                return v;
            }

            @Override
            public Variable createVariable(String name) {
                return new XVariable(name);
            }
        });
        for (Variable v : new java.util.ArrayList<>(getVariableTable().getVariables())) {   // Jep's constants (pi, e, ...)
            getVariableTable().remove(v);
            try {
                addConstant(v.getName(), v.getValue());
            } catch (JepException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Defining a constant again with the same value (e.g. pi) keeps it. */
    @Override
    public Variable addConstant(String name, Object value) throws JepException {
        Variable v = getVariable(name);
        if (v != null && v.isConstant() && value.equals(v.getValue())) {
            return v;
        }
        return super.addConstant(name, value);
    }

    /** An assignment {@code name = expr} makes {@code expr} the equation of variable {@code name}. */
    public Node preprocess(Node node) {
        if (node != null && node.getOperator() != null && node.getOperator() == getOperatorTable().getAssign()
                && node.jjtGetNumChildren() == 2 && node.jjtGetChild(0).getVar() instanceof XVariable) {
            ((XVariable) node.jjtGetChild(0).getVar()).equation = node.jjtGetChild(1);
        }
        return node;
    }

    /** Evaluates the variable's equation, stores and returns the value; without equation its value. */
    public Object calcVarValue(String name, boolean force) throws EvaluationException {
        Variable v = getVariable(name);
        if (v == null) {
            throw new EvaluationException("Cannot find value of " + name + ": no equation and no value set");
        }
        XEvaluator ev = (XEvaluator) getEvaluator();
        boolean old = ev.force;
        ev.force = force;
        try {
            return ev.value(v);
        } finally {
            ev.force = old;
        }
    }

    /** The variables that occur in the tree. */
    public Set<Variable> getVarsInEquation(Node node) {
        Set<Variable> vars = new LinkedHashSet<>();
        if (node != null) {
            if (node.getVar() != null) {
                vars.add(node.getVar());
            }
            for (int i = 0; i < node.jjtGetNumChildren(); i++) {
                vars.addAll(getVarsInEquation(node.jjtGetChild(i)));
            }
        }
        return vars;
    }

    /** A variable that can hold an equation; constants print as such. */
    static class XVariable extends Variable {
        Node equation;

        XVariable(String name) {
            super(name);
        }

        @Override
        public String toString() {
            return name + ": " + getValue() + (isConstant() ? " (constant)" : "");
        }
    }
}
