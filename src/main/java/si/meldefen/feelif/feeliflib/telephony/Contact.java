/*
 * Holds a phone contact as a serializable value. Its three fields are set once in the constructor
 * and only read afterwards, and equality and hashing both use all three, so two contacts with the
 * same content compare equal.
 */
package si.meldefen.feelif.feeliflib.telephony;

import java.io.Serializable;

/**
 * A phone contact: its id in the contacts provider, its name and one phone number.
 */
public class Contact implements Serializable {

    private String id;
    private String name;
    private String phoneNumber;

    public Contact(String id, String name, String phoneNumber) {
        this.id = id;
        this.name = name;
        this.phoneNumber = phoneNumber;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public boolean equals(Object o) {
        // Null and any object that is not a Contact are unequal.
        if (!(o instanceof Contact)) {
            return false;
        }
        Contact c = (Contact) o;
        // Objects.equals lets two null fields match each other.
        return java.util.Objects.equals(id, c.id) && java.util.Objects.equals(name, c.name)
                && java.util.Objects.equals(phoneNumber, c.phoneNumber);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(id, name, phoneNumber);
    }
}
