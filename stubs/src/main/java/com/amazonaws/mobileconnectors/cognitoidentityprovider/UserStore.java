// Part of the stand-in for the AWS Mobile SDK's Cognito user pool (not an SDK class): the users of
// the process, in memory, shared by every CognitoUserPool. Seeded at first use from
// <standin.data>/users.json. Sign-up codes are "delivered" to stdout and appended to the file
// named by standin.codes; sign-in issues an HMAC-signed JWT ID token.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.cognitoidentityprovider.model.CodeMismatchException;
import com.amazonaws.services.cognitoidentityprovider.model.ExpiredCodeException;
import com.amazonaws.services.cognitoidentityprovider.model.InvalidParameterException;
import com.amazonaws.services.cognitoidentityprovider.model.LimitExceededException;
import com.amazonaws.services.cognitoidentityprovider.model.NotAuthorizedException;
import com.amazonaws.services.cognitoidentityprovider.model.UserNotConfirmedException;
import com.amazonaws.services.cognitoidentityprovider.model.UserNotFoundException;
import com.amazonaws.services.cognitoidentityprovider.model.UsernameExistsException;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps every user in one static map, filled from users.json on first use inside the synchronized
 * methods, and mimics the pool's rules. Sign-up adds an unconfirmed user with a fresh sub and a
 * six-digit code, confirmation accepts only the latest code, a resend keeps earlier codes so they
 * report as expired, and sign-in needs the right password and a confirmed user before it signs a
 * JWT. Codes, replaced codes and resend counts are transient, so the seed does not supply them and
 * they are lost when the process ends.
 */
final class UserStore {
    private static final int MAX_RESENDS = 5;
    private static final long TOKEN_SECONDS = 3600;

    /** One entry of users.json, and the in-memory user. */
    private static final class User {
        String username;
        String password;
        boolean confirmed;
        Map<String, String> attributes = new LinkedHashMap<>();
        transient String code;
        transient Set<String> replacedCodes = new HashSet<>();
        transient int resends;
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final byte[] TOKEN_KEY = new byte[32];
    private static final Gson GSON = new Gson();
    private static Map<String, User> users;

    static {
        RANDOM.nextBytes(TOKEN_KEY);
    }

    private UserStore() {
    }

    private static Map<String, User> users() {
        if (users == null) {
            Path file = Paths.get(System.getProperty("standin.data", "stubs/data"), "users.json");
            List<User> seed;
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                seed = GSON.fromJson(reader, new TypeToken<List<User>>(){}.getType());
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read the user pool seed " + file.toAbsolutePath(), e);
            }
            users = new HashMap<>();
            for (User user : seed) {
                user.replacedCodes = new HashSet<>();
                users.put(user.username, user);
            }
        }
        return users;
    }

    private static User find(String username) {
        User user = users().get(username);
        if (user == null) {
            throw new UserNotFoundException("User does not exist.");
        }
        return user;
    }

    /** Stores a new unconfirmed user and delivers its first code. */
    static synchronized CognitoUserCodeDeliveryDetails signUp(String username, String password,
                                                              Map<String, String> attributes) {
        if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
            throw new InvalidParameterException("Username and password are required.");
        }
        if (users().containsKey(username)) {
            throw new UsernameExistsException("User already exists.");
        }
        User user = new User();
        user.username = username;
        user.password = password;
        user.confirmed = false;
        if (attributes != null) {
            user.attributes.putAll(attributes);
        }
        if (user.attributes.containsKey("email")) {
            user.attributes.put("email_verified", "false");
        }
        user.attributes.put("sub", UUID.randomUUID().toString());
        CognitoUserCodeDeliveryDetails delivery = deliverNewCode(user);
        users().put(username, user);
        return delivery;
    }

    static synchronized void confirmSignUp(String username, String code) {
        User user = find(username);
        if (user.confirmed) {
            throw new NotAuthorizedException("User cannot be confirmed. Current status is CONFIRMED.");
        }
        if (code != null && code.equals(user.code)) {
            user.confirmed = true;
            user.code = null;
            user.replacedCodes.clear();
            if (user.attributes.containsKey("email")) {
                user.attributes.put("email_verified", "true");
            }
        } else if (user.replacedCodes.contains(code)) {
            // Codes here never expire with time, unlike Cognito's, so only a code replaced by a
            // resend reports as expired.
            throw new ExpiredCodeException("Invalid code provided, please request a code again.");
        } else {
            throw new CodeMismatchException("Invalid verification code provided, please try again.");
        }
    }

    static synchronized CognitoUserCodeDeliveryDetails resendCode(String username) {
        User user = find(username);
        if (user.confirmed) {
            throw new InvalidParameterException("User is already confirmed.");
        }
        if (user.resends >= MAX_RESENDS) {
            throw new LimitExceededException("Attempt limit exceeded, please try after some time.");
        }
        user.resends++;
        return deliverNewCode(user);
    }

    /** Checks the password; returns the signed ID token of the user. */
    static synchronized String signIn(String username, String password) {
        User user = find(username);
        if (password == null || !password.equals(user.password)) {
            throw new NotAuthorizedException("Incorrect username or password.");
        }
        if (!user.confirmed) {
            throw new UserNotConfirmedException("User is not confirmed.");
        }
        return idToken(user);
    }

    static synchronized Map<String, String> attributes(String username) {
        return new LinkedHashMap<>(find(username).attributes);
    }

    static synchronized void changePassword(String username, String oldPassword, String newPassword) {
        User user = find(username);
        if (oldPassword == null || !oldPassword.equals(user.password)) {
            throw new NotAuthorizedException("Incorrect username or password.");
        }
        if (newPassword == null || newPassword.isEmpty()) {
            throw new InvalidParameterException("The new password is required.");
        }
        user.password = newPassword;
    }

    private static CognitoUserCodeDeliveryDetails deliverNewCode(User user) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        System.out.println("[user pool stand-in] confirmation code for " + user.username + ": " + code);
        Path file = Paths.get(System.getProperty("standin.codes", "target/confirmation-codes.txt"));
        try {
            if (file.toAbsolutePath().getParent() != null) {
                Files.createDirectories(file.toAbsolutePath().getParent());
            }
            Files.write(file, (user.username + " " + code + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new AmazonClientException("Could not deliver the confirmation code", e);
        }
        if (user.code != null) {
            user.replacedCodes.add(user.code);
        }
        user.code = code;
        String email = user.attributes.get("email");
        return new CognitoUserCodeDeliveryDetails(mask(email != null ? email : user.username),
                "EMAIL", "email");
    }

    /** "produtor@example.com" -> "p***@example.com". */
    private static String mask(String email) {
        int at = email.indexOf('@');
        if (at < 1) {
            return email;
        }
        return email.charAt(0) + "***" + email.substring(at);
    }

    /**
     * Signed with HS256 under a key drawn at random for each process, whereas Cognito signs ID
     * tokens with RS256 keys it publishes, so the pool's public keys cannot check these tokens and
     * each run signs with another key.
     */
    private static String idToken(User user) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject header = new JsonObject();
        header.addProperty("alg", "HS256");
        header.addProperty("typ", "JWT");
        JsonObject payload = new JsonObject();
        payload.addProperty("sub", user.attributes.get("sub"));
        payload.addProperty("email", user.attributes.get("email"));
        payload.addProperty("cognito:username", user.username);
        payload.addProperty("token_use", "id");
        payload.addProperty("iat", now);
        payload.addProperty("exp", now + TOKEN_SECONDS);
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        String signed = encoder.encodeToString(GSON.toJson(header).getBytes(StandardCharsets.UTF_8))
                + "." + encoder.encodeToString(GSON.toJson(payload).getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(TOKEN_KEY, "HmacSHA256"));
            return signed + "." + encoder.encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new AmazonClientException("Could not sign the ID token", e);
        }
    }
}
