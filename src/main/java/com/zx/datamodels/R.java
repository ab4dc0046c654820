package com.zx.datamodels;

public final class R {
}
