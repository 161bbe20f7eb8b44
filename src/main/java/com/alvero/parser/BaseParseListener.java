/*
 * Lets a subclass react to particular rule kinds. Each context node's enterRule and exitRule call
 * enter(this) or exit(this), and Java picks the overload for that node's declared class at compile
 * time. Overriding exit(ClauseContext), for example, receives only clause nodes. This base holds
 * no state of its own.
 */
package com.alvero.parser;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;

// No-op implementation of every listener callback; subclasses override only what they need.
public class BaseParseListener implements ParserListener {
    /**
     * The overloads differ only in parameter type. An override is reached only if its parameter is
     * exactly the context class that calls it; a wider type such as ParserRuleContext would be a
     * new overload that no context calls.
     */
    @Override
    public void enter(fu ctx) {
    }

    @Override
    public void exit(fu ctx) {
    }

    @Override
    public void enter(m ctx) {
    }

    @Override
    public void exit(m ctx) {
    }

    @Override
    public void enter(ey ctx) {
    }

    @Override
    public void exit(ey ctx) {
    }

    @Override
    public void enter(ex ctx) {
    }

    @Override
    public void exit(ex ctx) {
    }

    @Override
    public void enter(bs ctx) {
    }

    @Override
    public void exit(bs ctx) {
    }

    @Override
    public void enter(bh ctx) {
    }

    @Override
    public void exit(bh ctx) {
    }

    @Override
    public void enter(o ctx) {
    }

    @Override
    public void exit(o ctx) {
    }

    @Override
    public void enter(q ctx) {
    }

    @Override
    public void exit(q ctx) {
    }

    @Override
    public void enter(am ctx) {
    }

    @Override
    public void exit(am ctx) {
    }

    @Override
    public void enter(cr ctx) {
    }

    @Override
    public void exit(cr ctx) {
    }

    @Override
    public void enter(cv ctx) {
    }

    @Override
    public void exit(cv ctx) {
    }

    @Override
    public void enter(ed ctx) {
    }

    @Override
    public void exit(ed ctx) {
    }

    @Override
    public void enter(fr ctx) {
    }

    @Override
    public void exit(fr ctx) {
    }

    @Override
    public void enter(ft ctx) {
    }

    @Override
    public void exit(ft ctx) {
    }

    @Override
    public void enter(gb ctx) {
    }

    @Override
    public void exit(gb ctx) {
    }

    @Override
    public void enter(gc ctx) {
    }

    @Override
    public void exit(gc ctx) {
    }

    @Override
    public void enter(dv ctx) {
    }

    @Override
    public void exit(dv ctx) {
    }

    @Override
    public void enter(ea ctx) {
    }

    @Override
    public void exit(ea ctx) {
    }

    @Override
    public void enter(i ctx) {
    }

    @Override
    public void exit(i ctx) {
    }

    @Override
    public void enter(bp ctx) {
    }

    @Override
    public void exit(bp ctx) {
    }

    @Override
    public void enter(bq ctx) {
    }

    @Override
    public void exit(bq ctx) {
    }

    @Override
    public void enter(cz ctx) {
    }

    @Override
    public void exit(cz ctx) {
    }

    @Override
    public void enter(da ctx) {
    }

    @Override
    public void exit(da ctx) {
    }

    @Override
    public void enter(ep ctx) {
    }

    @Override
    public void exit(ep ctx) {
    }

    @Override
    public void enter(fy ctx) {
    }

    @Override
    public void exit(fy ctx) {
    }

    @Override
    public void enter(dn ctx) {
    }

    @Override
    public void exit(dn ctx) {
    }

    @Override
    public void enter(dp ctx) {
    }

    @Override
    public void exit(dp ctx) {
    }

    @Override
    public void enter(do_ ctx) {
    }

    @Override
    public void exit(do_ ctx) {
    }

    @Override
    public void enter(an ctx) {
    }

    @Override
    public void exit(an ctx) {
    }

    @Override
    public void enter(ap ctx) {
    }

    @Override
    public void exit(ap ctx) {
    }

    @Override
    public void enter(aq ctx) {
    }

    @Override
    public void exit(aq ctx) {
    }

    @Override
    public void enter(dx ctx) {
    }

    @Override
    public void exit(dx ctx) {
    }

    @Override
    public void enter(dw ctx) {
    }

    @Override
    public void exit(dw ctx) {
    }

    @Override
    public void enter(ar ctx) {
    }

    @Override
    public void exit(ar ctx) {
    }

    @Override
    public void enter(as ctx) {
    }

    @Override
    public void exit(as ctx) {
    }

    @Override
    public void enter(au ctx) {
    }

    @Override
    public void exit(au ctx) {
    }

    @Override
    public void enter(ga ctx) {
    }

    @Override
    public void exit(ga ctx) {
    }

    @Override
    public void enter(h ctx) {
    }

    @Override
    public void exit(h ctx) {
    }

    @Override
    public void enter(g ctx) {
    }

    @Override
    public void exit(g ctx) {
    }

    @Override
    public void enter(bb ctx) {
    }

    @Override
    public void exit(bb ctx) {
    }

    @Override
    public void enter(l ctx) {
    }

    @Override
    public void exit(l ctx) {
    }

    @Override
    public void enter(v ctx) {
    }

    @Override
    public void exit(v ctx) {
    }

    @Override
    public void enter(w ctx) {
    }

    @Override
    public void exit(w ctx) {
    }

    @Override
    public void enter(al ctx) {
    }

    @Override
    public void exit(al ctx) {
    }

    @Override
    public void enter(aw ctx) {
    }

    @Override
    public void exit(aw ctx) {
    }

    @Override
    public void enter(bc ctx) {
    }

    @Override
    public void exit(bc ctx) {
    }

    @Override
    public void enter(bd ctx) {
    }

    @Override
    public void exit(bd ctx) {
    }

    @Override
    public void enter(be ctx) {
    }

    @Override
    public void exit(be ctx) {
    }

    @Override
    public void enter(bf ctx) {
    }

    @Override
    public void exit(bf ctx) {
    }

    @Override
    public void enter(bg ctx) {
    }

    @Override
    public void exit(bg ctx) {
    }

    @Override
    public void enter(bo ctx) {
    }

    @Override
    public void exit(bo ctx) {
    }

    @Override
    public void enter(cf ctx) {
    }

    @Override
    public void exit(cf ctx) {
    }

    @Override
    public void enter(dd ctx) {
    }

    @Override
    public void exit(dd ctx) {
    }

    @Override
    public void enter(ds ctx) {
    }

    @Override
    public void exit(ds ctx) {
    }

    @Override
    public void enter(ec ctx) {
    }

    @Override
    public void exit(ec ctx) {
    }

    @Override
    public void enter(eq ctx) {
    }

    @Override
    public void exit(eq ctx) {
    }

    @Override
    public void enter(ew ctx) {
    }

    @Override
    public void exit(ew ctx) {
    }

    @Override
    public void enter(ez ctx) {
    }

    @Override
    public void exit(ez ctx) {
    }

    @Override
    public void enter(fp ctx) {
    }

    @Override
    public void exit(fp ctx) {
    }

    @Override
    public void enter(fq ctx) {
    }

    @Override
    public void exit(fq ctx) {
    }

    @Override
    public void enter(bt ctx) {
    }

    @Override
    public void exit(bt ctx) {
    }

    @Override
    public void enter(bu ctx) {
    }

    @Override
    public void exit(bu ctx) {
    }

    @Override
    public void enter(bv ctx) {
    }

    @Override
    public void exit(bv ctx) {
    }

    @Override
    public void enter(bw ctx) {
    }

    @Override
    public void exit(bw ctx) {
    }

    @Override
    public void enter(by ctx) {
    }

    @Override
    public void exit(by ctx) {
    }

    @Override
    public void enter(at ctx) {
    }

    @Override
    public void exit(at ctx) {
    }

    @Override
    public void enter(bx ctx) {
    }

    @Override
    public void exit(bx ctx) {
    }

    @Override
    public void enter(eg ctx) {
    }

    @Override
    public void exit(eg ctx) {
    }

    @Override
    public void enter(dh ctx) {
    }

    @Override
    public void exit(dh ctx) {
    }

    @Override
    public void enter(dg ctx) {
    }

    @Override
    public void exit(dg ctx) {
    }

    @Override
    public void enter(bm ctx) {
    }

    @Override
    public void exit(bm ctx) {
    }

    @Override
    public void enter(ax ctx) {
    }

    @Override
    public void exit(ax ctx) {
    }

    @Override
    public void enter(ca ctx) {
    }

    @Override
    public void exit(ca ctx) {
    }

    @Override
    public void enter(cb ctx) {
    }

    @Override
    public void exit(cb ctx) {
    }

    @Override
    public void enter(cc ctx) {
    }

    @Override
    public void exit(cc ctx) {
    }

    @Override
    public void enter(em ctx) {
    }

    @Override
    public void exit(em ctx) {
    }

    @Override
    public void enter(cs ctx) {
    }

    @Override
    public void exit(cs ctx) {
    }

    @Override
    public void enter(es ctx) {
    }

    @Override
    public void exit(es ctx) {
    }

    @Override
    public void enter(fs ctx) {
    }

    @Override
    public void exit(fs ctx) {
    }

    @Override
    public void enter(cq ctx) {
    }

    @Override
    public void exit(cq ctx) {
    }

    @Override
    public void enter(fz ctx) {
    }

    @Override
    public void exit(fz ctx) {
    }

    @Override
    public void enter(bz ctx) {
    }

    @Override
    public void exit(bz ctx) {
    }

    @Override
    public void enter(bk ctx) {
    }

    @Override
    public void exit(bk ctx) {
    }

    @Override
    public void enter(fn ctx) {
    }

    @Override
    public void exit(fn ctx) {
    }

    /**
     * ClauseListContext.enterRule calls this. Under ANTLR's ParseTreeWalker it runs before any of
     * the list's clauses are walked, and exit(ClauseListContext) runs after all of them.
     */
    @Override
    public void enter(ClauseListContext ctx) {
    }

    @Override
    public void exit(ClauseListContext ctx) {
    }

    /**
     * Called once per ClauseContext node, before its DefinitionContext or ff child is walked.
     */
    @Override
    public void enter(ClauseContext ctx) {
    }

    @Override
    public void exit(ClauseContext ctx) {
    }

    /**
     * Called before the definition's children, such as its StatementContext and cu nodes, are
     * walked; the matching exit runs after them.
     */
    @Override
    public void enter(DefinitionContext ctx) {
    }

    @Override
    public void exit(DefinitionContext ctx) {
    }

    /**
     * Called for each StatementContext before its children are walked.
     */
    @Override
    public void enter(StatementContext ctx) {
    }

    @Override
    public void exit(StatementContext ctx) {
    }

    /**
     * ff nodes reach this as clause children, the child that ClauseContext.getExpression returns.
     */
    @Override
    public void enter(ff ctx) {
    }

    @Override
    public void exit(ff ctx) {
    }

    /**
     * cx nodes reach this as the child that StatementContext.getCondition returns.
     */
    @Override
    public void enter(cx ctx) {
    }

    @Override
    public void exit(cx ctx) {
    }

    @Override
    public void enter(cw ctx) {
    }

    @Override
    public void exit(cw ctx) {
    }

    @Override
    public void enter(bj ctx) {
    }

    @Override
    public void exit(bj ctx) {
    }

    @Override
    public void enter(bl ctx) {
    }

    @Override
    public void exit(bl ctx) {
    }

    @Override
    public void enter(cg ctx) {
    }

    @Override
    public void exit(cg ctx) {
    }

    @Override
    public void enter(er ctx) {
    }

    @Override
    public void exit(er ctx) {
    }

    @Override
    public void enter(aj ctx) {
    }

    @Override
    public void exit(aj ctx) {
    }

    @Override
    public void enter(n ctx) {
    }

    @Override
    public void exit(n ctx) {
    }

    @Override
    public void enter(du ctx) {
    }

    @Override
    public void exit(du ctx) {
    }

    @Override
    public void enter(p ctx) {
    }

    @Override
    public void exit(p ctx) {
    }

    @Override
    public void enter(fv ctx) {
    }

    @Override
    public void exit(fv ctx) {
    }

    @Override
    public void enter(cp ctx) {
    }

    @Override
    public void exit(cp ctx) {
    }

    @Override
    public void enter(s ctx) {
    }

    @Override
    public void exit(s ctx) {
    }

    @Override
    public void enter(af ctx) {
    }

    @Override
    public void exit(af ctx) {
    }

    @Override
    public void enter(fb ctx) {
    }

    @Override
    public void exit(fb ctx) {
    }

    @Override
    public void enter(dr ctx) {
    }

    @Override
    public void exit(dr ctx) {
    }

    @Override
    public void enter(ak ctx) {
    }

    @Override
    public void exit(ak ctx) {
    }

    @Override
    public void enter(fa ctx) {
    }

    @Override
    public void exit(fa ctx) {
    }

    @Override
    public void enter(gh ctx) {
    }

    @Override
    public void exit(gh ctx) {
    }

    @Override
    public void enter(ag ctx) {
    }

    @Override
    public void exit(ag ctx) {
    }

    @Override
    public void enter(fx ctx) {
    }

    @Override
    public void exit(fx ctx) {
    }

    @Override
    public void enter(ek ctx) {
    }

    @Override
    public void exit(ek ctx) {
    }

    @Override
    public void enter(ei ctx) {
    }

    @Override
    public void exit(ei ctx) {
    }

    @Override
    public void enter(ej ctx) {
    }

    @Override
    public void exit(ej ctx) {
    }

    @Override
    public void enter(el ctx) {
    }

    @Override
    public void exit(el ctx) {
    }

    @Override
    public void enter(dt ctx) {
    }

    @Override
    public void exit(dt ctx) {
    }

    @Override
    public void enter(dy ctx) {
    }

    @Override
    public void exit(dy ctx) {
    }

    @Override
    public void enter(fw ctx) {
    }

    @Override
    public void exit(fw ctx) {
    }

    @Override
    public void enter(dz ctx) {
    }

    @Override
    public void exit(dz ctx) {
    }

    @Override
    public void enter(dl ctx) {
    }

    @Override
    public void exit(dl ctx) {
    }

    @Override
    public void enter(ck ctx) {
    }

    @Override
    public void exit(ck ctx) {
    }

    @Override
    public void enter(gj ctx) {
    }

    @Override
    public void exit(gj ctx) {
    }

    @Override
    public void enter(dm ctx) {
    }

    @Override
    public void exit(dm ctx) {
    }

    @Override
    public void enter(ct ctx) {
    }

    @Override
    public void exit(ct ctx) {
    }

    @Override
    public void enter(dk ctx) {
    }

    @Override
    public void exit(dk ctx) {
    }

    @Override
    public void enter(dj ctx) {
    }

    @Override
    public void exit(dj ctx) {
    }

    @Override
    public void enter(di ctx) {
    }

    @Override
    public void exit(di ctx) {
    }

    @Override
    public void enter(en ctx) {
    }

    @Override
    public void exit(en ctx) {
    }

    @Override
    public void enter(eo ctx) {
    }

    @Override
    public void exit(eo ctx) {
    }

    @Override
    public void enter(fm ctx) {
    }

    @Override
    public void exit(fm ctx) {
    }

    @Override
    public void enter(fj ctx) {
    }

    @Override
    public void exit(fj ctx) {
    }

    @Override
    public void enter(fl ctx) {
    }

    @Override
    public void exit(fl ctx) {
    }

    @Override
    public void enter(fk ctx) {
    }

    @Override
    public void exit(fk ctx) {
    }

    @Override
    public void enter(u ctx) {
    }

    @Override
    public void exit(u ctx) {
    }

    @Override
    public void enter(dc ctx) {
    }

    @Override
    public void exit(dc ctx) {
    }

    @Override
    public void enter(fi ctx) {
    }

    @Override
    public void exit(fi ctx) {
    }

    @Override
    public void enter(ef ctx) {
    }

    @Override
    public void exit(ef ctx) {
    }

    @Override
    public void enter(r ctx) {
    }

    @Override
    public void exit(r ctx) {
    }

    @Override
    public void enter(br ctx) {
    }

    @Override
    public void exit(br ctx) {
    }

    @Override
    public void enter(co ctx) {
    }

    @Override
    public void exit(co ctx) {
    }

    @Override
    public void enter(fd ctx) {
    }

    @Override
    public void exit(fd ctx) {
    }

    @Override
    public void enter(fc ctx) {
    }

    @Override
    public void exit(fc ctx) {
    }

    @Override
    public void enter(j ctx) {
    }

    @Override
    public void exit(j ctx) {
    }

    @Override
    public void enter(fe ctx) {
    }

    @Override
    public void exit(fe ctx) {
    }

    @Override
    public void enter(gi ctx) {
    }

    @Override
    public void exit(gi ctx) {
    }

    @Override
    public void enter(db ctx) {
    }

    @Override
    public void exit(db ctx) {
    }

    @Override
    public void enter(fg ctx) {
    }

    @Override
    public void exit(fg ctx) {
    }

    @Override
    public void enter(cy ctx) {
    }

    @Override
    public void exit(cy ctx) {
    }

    @Override
    public void enter(z ctx) {
    }

    @Override
    public void exit(z ctx) {
    }

    @Override
    public void enter(y ctx) {
    }

    @Override
    public void exit(y ctx) {
    }

    @Override
    public void enter(fo ctx) {
    }

    @Override
    public void exit(fo ctx) {
    }

    @Override
    public void enter(ce ctx) {
    }

    @Override
    public void exit(ce ctx) {
    }

    @Override
    public void enter(eb ctx) {
    }

    @Override
    public void exit(eb ctx) {
    }

    @Override
    public void enter(e ctx) {
    }

    @Override
    public void exit(e ctx) {
    }

    @Override
    public void enter(f ctx) {
    }

    @Override
    public void exit(f ctx) {
    }

    @Override
    public void enter(dq ctx) {
    }

    @Override
    public void exit(dq ctx) {
    }

    @Override
    public void enter(ee ctx) {
    }

    @Override
    public void exit(ee ctx) {
    }

    @Override
    public void enter(ge ctx) {
    }

    @Override
    public void exit(ge ctx) {
    }

    @Override
    public void enter(gd ctx) {
    }

    @Override
    public void exit(gd ctx) {
    }

    @Override
    public void enter(gg ctx) {
    }

    @Override
    public void exit(gg ctx) {
    }

    @Override
    public void enter(gf ctx) {
    }

    @Override
    public void exit(gf ctx) {
    }

    @Override
    public void enter(ao ctx) {
    }

    @Override
    public void exit(ao ctx) {
    }

    @Override
    public void enter(ba ctx) {
    }

    @Override
    public void exit(ba ctx) {
    }

    @Override
    public void enter(az ctx) {
    }

    @Override
    public void exit(az ctx) {
    }

    @Override
    public void enter(ch ctx) {
    }

    @Override
    public void exit(ch ctx) {
    }

    @Override
    public void enter(cj ctx) {
    }

    @Override
    public void exit(cj ctx) {
    }

    @Override
    public void enter(cm ctx) {
    }

    @Override
    public void exit(cm ctx) {
    }

    @Override
    public void enter(fh ctx) {
    }

    @Override
    public void exit(fh ctx) {
    }

    @Override
    public void enter(ev ctx) {
    }

    @Override
    public void exit(ev ctx) {
    }

    @Override
    public void enter(cn ctx) {
    }

    @Override
    public void exit(cn ctx) {
    }

    @Override
    public void enter(bi ctx) {
    }

    @Override
    public void exit(bi ctx) {
    }

    @Override
    public void enter(cl ctx) {
    }

    @Override
    public void exit(cl ctx) {
    }

    /**
     * Reached from ArgumentListContext.enterRule; the walker then visits its cu children in order,
     * so enter(cu) runs once for each argument after this call.
     */
    @Override
    public void enter(ArgumentListContext ctx) {
    }

    @Override
    public void exit(ArgumentListContext ctx) {
    }

    @Override
    public void enter(av ctx) {
    }

    @Override
    public void exit(av ctx) {
    }

    @Override
    public void enter(df ctx) {
    }

    @Override
    public void exit(df ctx) {
    }

    @Override
    public void enter(x ctx) {
    }

    @Override
    public void exit(x ctx) {
    }

    @Override
    public void enter(de ctx) {
    }

    @Override
    public void exit(de ctx) {
    }

    @Override
    public void enter(eh ctx) {
    }

    @Override
    public void exit(eh ctx) {
    }

    @Override
    public void enter(ay ctx) {
    }

    @Override
    public void exit(ay ctx) {
    }

    @Override
    public void enter(bn ctx) {
    }

    @Override
    public void exit(bn ctx) {
    }

    @Override
    public void enter(ai ctx) {
    }

    @Override
    public void exit(ai ctx) {
    }

    @Override
    public void enter(et ctx) {
    }

    @Override
    public void exit(et ctx) {
    }

    @Override
    public void enter(cu ctx) {
    }

    @Override
    public void exit(cu ctx) {
    }

    @Override
    public void enter(eu ctx) {
    }

    @Override
    public void exit(eu ctx) {
    }

    @Override
    public void enter(ah ctx) {
    }

    @Override
    public void exit(ah ctx) {
    }

    @Override
    public void enter(k ctx) {
    }

    @Override
    public void exit(k ctx) {
    }

    @Override
    public void enter(ci ctx) {
    }

    @Override
    public void exit(ci ctx) {
    }

    /**
     * When ParseTreeWalker drives the walk, this runs for every rule node just before that node's
     * own enter overload, so it sees nodes of every class, including those with no override.
     */
    @Override
    public void enterEveryRule(ParserRuleContext ctx) {
    }

    /**
     * Runs just after the node's own exit overload, which makes it the last callback for that
     * node.
     */
    @Override
    public void exitEveryRule(ParserRuleContext ctx) {
    }

    /**
     * Called for each token leaf, such as the node DefinitionContext.getArrow returns.
     * ParseTreeWalker sends error nodes to visitErrorNode instead, not here.
     */
    @Override
    public void visitTerminal(TerminalNode node) {
    }

    /**
     * Receives the nodes the parser inserted while recovering from a syntax error, so overriding
     * it is how a subclass notices input that failed to parse.
     */
    @Override
    public void visitErrorNode(ErrorNode node) {
    }
}
