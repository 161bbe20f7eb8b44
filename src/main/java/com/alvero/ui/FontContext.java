/*
 * A FontRenderContext with default settings (identity transform, no antialiasing, no fractional
 * metrics) that Fonts shares.
 */
package com.alvero.ui;

import java.awt.font.FontRenderContext;

final class FontContext extends FontRenderContext {}
