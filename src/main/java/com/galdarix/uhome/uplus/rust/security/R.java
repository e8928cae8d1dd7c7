package com.galdarix.uhome.uplus.rust.security;

public final class R {
  private R() {}
}
