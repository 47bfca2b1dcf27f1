/*
 * Declares no methods; WebClient implements it and BeldelinRequest keeps its client under this
 * type.
 */
package dk.beldelin.app.net;

public interface IWebClient {

}
