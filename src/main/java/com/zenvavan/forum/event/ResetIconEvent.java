/*
 * Carries no data; its type alone identifies the event to subscribers.
 */
package com.zenvavan.forum.event;

public class ResetIconEvent {
}
