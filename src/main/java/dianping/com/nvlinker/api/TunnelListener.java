/*
 * Empty interface with no methods; implementations add nothing it requires.
 */
package dianping.com.nvlinker.api;

public interface TunnelListener {

}
