/*
 * Empty class with no fields or methods; nothing in it runs.
 */
package jp.valdefen.wcat;

public class ProceedPurchase {
}
