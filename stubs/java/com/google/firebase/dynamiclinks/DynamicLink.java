// Stand-in for com.google.firebase.dynamiclinks.DynamicLink (Firebase Dynamic Links, whose
// shortening service cannot be reached from here; the served firebase-dynamic-links stays out).
// The Builder keeps what it is given. buildShortDynamicLink() completes its gms Task (the served
// play-services-tasks) with the long link given to setLongLink as the link to share (a long
// dynamic link opens the same as its short form; with a long link the real service, too, takes
// nothing from the other parameters), and that link with "d=1" as the preview link. Without a
// domain and a long link it throws, as the real one does.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class DynamicLink {

    private DynamicLink() {
    }

    public static final class Builder {
        private String domainUriPrefix;
        private Uri longLink;
        private AndroidParameters androidParameters;
        private IosParameters iosParameters;
        private SocialMetaTagParameters socialMetaTagParameters;

        Builder() {
        }

        /**
         * The real Builder also has setLink and setDomainUriPrefix, which this stub lacks, so here
         * a long link or setDynamicLinkDomain is the only way to pass the check in
         * buildShortDynamicLink.
         */
        public Builder setLongLink(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        public Builder setDynamicLinkDomain(String dynamicLinkDomain) {
            if (!dynamicLinkDomain.matches("(https://)?[a-z0-9.-]+\\.(app\\.goo\\.gl|page\\.link)(/.*)?")) {
                throw new IllegalArgumentException("Use setDomainUriPrefix() instead, setDynamicLinkDomain() is only applicable for *.page.link and *.app.goo.gl domains.");
            }
            this.domainUriPrefix = dynamicLinkDomain.startsWith("https://") ? dynamicLinkDomain : "https://" + dynamicLinkDomain;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public Builder setIosParameters(IosParameters iosParameters) {
            this.iosParameters = iosParameters;
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters socialMetaTagParameters) {
            this.socialMetaTagParameters = socialMetaTagParameters;
            return this;
        }

        /**
         * The Android, iOS and social parameters are stored but never read. With a domain and no
         * long link, the real Builder assembles a link from them and asks the service to shorten
         * it, while this stub gives a failed Task.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (domainUriPrefix == null && longLink == null) {
                throw new IllegalArgumentException("FDL domain is missing. Set with setDomainUriPrefix() or setDynamicLinkDomain().");
            }
            if (longLink == null) {
                return Tasks.forException(new IllegalArgumentException("Long link is missing."));
            }
            final Uri shortLink = longLink;
            final Uri previewLink = longLink.buildUpon().appendQueryParameter("d", "1").build();
            // Tasks.forResult gives a Task that is already complete, so listeners run without any
            // network call, unlike the real one, which completes after the service answers and can
            // fail.
            return Tasks.forResult(new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return shortLink;
                }

                @Override
                public Uri getPreviewLink() {
                    return previewLink;
                }
            });
        }
    }

    public static final class AndroidParameters {
        private final String packageName;

        private AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        public static final class Builder {
            private final String packageName;

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName);
            }
        }
    }

    public static final class IosParameters {
        private final String bundleId;
        private final Uri fallbackUrl;

        private IosParameters(String bundleId, Uri fallbackUrl) {
            this.bundleId = bundleId;
            this.fallbackUrl = fallbackUrl;
        }

        public static final class Builder {
            private final String bundleId;
            private Uri fallbackUrl;

            public Builder(String bundleId) {
                this.bundleId = bundleId;
            }

            public Builder setFallbackUrl(Uri fallbackUrl) {
                this.fallbackUrl = fallbackUrl;
                return this;
            }

            public IosParameters build() {
                return new IosParameters(bundleId, fallbackUrl);
            }
        }
    }

    public static final class SocialMetaTagParameters {
        private final String title;
        private final String description;

        private SocialMetaTagParameters(String title, String description) {
            this.title = title;
            this.description = description;
        }

        public static final class Builder {
            private String title;
            private String description;

            public Builder() {
            }

            public Builder setTitle(String title) {
                this.title = title;
                return this;
            }

            public Builder setDescription(String description) {
                this.description = description;
                return this;
            }

            public SocialMetaTagParameters build() {
                return new SocialMetaTagParameters(title, description);
            }
        }
    }
}
