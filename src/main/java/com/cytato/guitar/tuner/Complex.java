/*
 * Holds a value re + im·i in two final doubles; each operation returns a new Complex, so results
 * can be shared freely between FFT calls.
 */
package com.cytato.guitar.tuner;

/** An immutable complex number, as the FFT needs it. */
public class Complex {
	private final double re;
	private final double im;

	public Complex(double re, double im) {
		this.re = re;
		this.im = im;
	}

	public double abs() {
		return Math.hypot(re, im);
	}

	public Complex plus(Complex b) {
		return new Complex(re + b.re, im + b.im);
	}

	public Complex minus(Complex b) {
		return new Complex(re - b.re, im - b.im);
	}

	public Complex times(Complex b) {
		// (a + bi)(c + di) = (ac − bd) + (ad + bc)i.
		return new Complex(re * b.re - im * b.im, re * b.im + im * b.re);
	}
}
