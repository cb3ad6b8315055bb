/*
 * Empty marker event; its type alone carries the signal, with no data.
 */
package com.talratra.ionut.bizzy.models.event;

public class DataSyncStartedEvent {

}
