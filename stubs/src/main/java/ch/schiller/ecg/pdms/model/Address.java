package ch.schiller.ecg.pdms.model;

import java.io.Serializable;
import java.util.UUID;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.PrePersist;
import javax.persistence.Table;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.Address, written from its callers.
@Entity
@Table(name = "ADDRESS")
public class Address implements Serializable
{
    @Id
    private String dbId;

    @PrePersist
    void assignId()
    {
        if (dbId == null)
        {
            dbId = UUID.randomUUID().toString();
        }
    }

    private String street;

    private String zip;

    private String city;

    private String state;

    private String country;

    private String phone;

    private String email;

    public String getStreet()
    {
        return street;
    }

    public void setStreet(final String street)
    {
        this.street = street;
    }

    public String getZip()
    {
        return zip;
    }

    public void setZip(final String zip)
    {
        this.zip = zip;
    }

    public String getCity()
    {
        return city;
    }

    public void setCity(final String city)
    {
        this.city = city;
    }

    public String getState()
    {
        return state;
    }

    public void setState(final String state)
    {
        this.state = state;
    }

    public String getCountry()
    {
        return country;
    }

    public void setCountry(final String country)
    {
        this.country = country;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(final String phone)
    {
        this.phone = phone;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(final String email)
    {
        this.email = email;
    }
}
