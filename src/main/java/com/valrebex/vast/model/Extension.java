/*
 * Serializable holder for one extension type string, reachable only within this package.
 */
package com.valrebex.vast.model;

import java.io.Serializable;

public class Extension implements Serializable{
    String extensionType;
}
