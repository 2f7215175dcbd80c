/*
 * Declares a get and set accessor pair for each of nine String fields of a podcast episode, under
 * Realm's realmGet$ and realmSet$ naming, so implementing classes can route every field read and
 * write through one contract.
 */
package io.realm;

public interface com_calteto_radiofx_kernel_model_apipodcast_PodcastEpisodeRealmProxyInterface {
    public String realmGet$title();
    public String realmGet$subtitle();
    public String realmGet$description();
    public String realmGet$pubDate();
    public String realmGet$image();
    public String realmGet$audioUrl();
    public String realmGet$id();
    public String realmGet$length();
    public String realmGet$duration();
    /**
     * Each setter takes the same String type its getter returns, including length and duration, so
     * numeric-looking values are stored and passed as text.
     */
    public void realmSet$title(String value);
    public void realmSet$subtitle(String value);
    public void realmSet$description(String value);
    public void realmSet$pubDate(String value);
    public void realmSet$image(String value);
    public void realmSet$audioUrl(String value);
    public void realmSet$id(String value);
    public void realmSet$length(String value);
    public void realmSet$duration(String value);
}
