package io.produtor.passeioprodutor.helpers;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunction;

import io.produtor.passeioprodutor.models.Evento;
import io.produtor.passeioprodutor.models.Ingresso;
import io.produtor.passeioprodutor.models.Usuario;
import io.produtor.passeioprodutor.models.ValidaIngresso;

import java.util.ArrayList;

/**
 * The Lambda functions of the server side. Each method name is the function's name.
 */
public interface LambdaInterface {

    @LambdaFunction
    ArrayList<Evento> EventList(Usuario usuario);

    @LambdaFunction
    Ingresso TicketCheckIn(ValidaIngresso ingresso);

    @LambdaFunction
    Ingresso TicketCheck(ValidaIngresso ingresso);

    @LambdaFunction
    Usuario UserUpdate(Usuario usuario);
}
