// Stand-in for Stripe's PaymentAuthConfig: keeps the 3D Secure 2 settings given to init.
package com.stripe.android

class PaymentAuthConfig private constructor(val stripe3ds2Config: Stripe3ds2Config?) {
    class Builder {
        private var config: Stripe3ds2Config? = null
        fun set3ds2Config(config: Stripe3ds2Config) = apply { this.config = config }
        fun build() = PaymentAuthConfig(config)
    }

    class Stripe3ds2Config private constructor(val timeout: Int, val uiCustomization: Stripe3ds2UiCustomization?) {
        class Builder {
            private var timeout = 5
            private var uiCustomization: Stripe3ds2UiCustomization? = null
            fun setTimeout(timeout: Int) = apply { require(timeout in 5..99); this.timeout = timeout }
            fun setUiCustomization(uiCustomization: Stripe3ds2UiCustomization) = apply { this.uiCustomization = uiCustomization }
            fun build() = Stripe3ds2Config(timeout, uiCustomization)
        }
    }

    class Stripe3ds2UiCustomization private constructor() {
        class Builder {
            fun build() = Stripe3ds2UiCustomization()
        }
    }

    companion object {
        /**
         * Null until init is called; the real class falls back to a default config through get().
         */
        var instance: PaymentAuthConfig? = null
            private set

        fun init(config: PaymentAuthConfig) {
            instance = config
        }
    }
}
