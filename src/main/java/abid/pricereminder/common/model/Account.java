package abid.pricereminder.common.model;

/**
 * The server account; sent inside the backup requests.
 */
public class Account {

    private String username;
    /**
     * The password has only a setter; it is sent in backup requests and never read here.
     */
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
