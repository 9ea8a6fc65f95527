/*
 * Empty event type with no fields, so it carries nothing beyond its own class.
 */
package net.zallerex.weedfirm.event;

public class NewPurchasesEvent {
}
