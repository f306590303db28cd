/*
 * Adds no lookup of its own; every request is delegated to the parent, the client package's
 * loader.
 */
package com.esri.sde.sdk.client;

/**
 * Loads the classes that PacketStream finds by name (SdeCrypt and CodeString), through the loader
 * of the client package.
 */
class SdeClassLoader extends ClassLoader
{
    SdeClassLoader()
    {
        super(SdeClassLoader.class.getClassLoader());
    }
}
