/*
 * Abstract base for persisted models, which must expose an integer id.
 */
package com.fh.fishhawk.database.models;

@SuppressWarnings("unused")
abstract public class Entity{
    public abstract int getId();
}
