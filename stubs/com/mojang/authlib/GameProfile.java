// Stand-in for authlib's class, used only to build and run here.
package com.mojang.authlib;

/**
 * Name only; authlib's GameProfile also holds a UUID.
 */
public record GameProfile(String name) {
}
