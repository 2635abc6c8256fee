/*
 * Stand-in for ZBar's Java binding (net.sourceforge.zbar.SymbolSet): the barcodes found by the
 * last scan.
 */
package net.sourceforge.zbar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SymbolSet implements Iterable<Symbol> {
    private final List<Symbol> symbols = new ArrayList<>();

    public int size() {
        return symbols.size();
    }

    @Override
    public Iterator<Symbol> iterator() {
        return symbols.iterator();
    }
}
