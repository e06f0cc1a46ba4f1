// Stand-in for the maker's library holder class: a mutable reference that may point at nothing.
package dev.lone.LoneLibs;

public class p {
    public Object v;

    public static p empty() {
        return new p();
    }

    public p to(Object value) {
        this.v = value;
        return this;
    }

    public boolean points() {
        return this.v != null;
    }
}
