package com.velvefen.modbus.services.object.config;

import com.velvefen.modbus.enums.ModbusObjectFunctionCode;
import com.velvefen.modbus.exceptions.ModbusInternalException;
import com.velvefen.modbus.exceptions.ModbusObjectException;
import com.velvefen.modbus.services.object.ObjectServiceAck;
import com.velvefen.modbus.services.object.config.response.CardInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class IOConfigReadAck extends ObjectServiceAck {

    private List<CardInfo> cardsInfo;

    public IOConfigReadAck(byte[] data) throws ModbusInternalException, ModbusObjectException {
        super(data, ModbusObjectFunctionCode.IO_CONFIG_READ_ACK);

        errorCode = ((data[10] & 0xFF) << 8) + (data[11] & 0xFF);
        if (errorCode != 0) {
            throw new ModbusObjectException(errorCode);
        }

        // With 2 cards the loop visits offsets 13 and 25 and stops at 37. The frame must therefore
        // hold at least 13 + 12·n bytes, or the loop throws ArrayIndexOutOfBoundsException.
        int numberOfCards = data[12] & 0xff;
        cardsInfo = new LinkedList<>();
        for (int i = 13; i < 13 + (numberOfCards * 12); i += 12) {
            // The first argument is the signed byte plus one, so 0 becomes 1. Bytes i+1 to i+3 are
            // read unsigned and joined with dots, so 1, 4, 2 gives "1.4.2". The last eight bytes
            // are passed as signed bytes.
            cardsInfo.add(new CardInfo(
                    data[i] + 1,
                    (data[i + 1] & 0xff) + "." + (data[i + 2] & 0xff) + "." + (data[i + 3] & 0xff),
                    data[i + 4], data[i + 5], data[i + 6], data[i + 7],
                    data[i + 8], data[i + 9], data[i + 10], data[i + 11]
            ));
        }
    }

    @Override
    public byte[] toAPDU() {
        return null;
    }

    public List<CardInfo> getData() {
        return cardsInfo;
    }

    public ArrayList getResults() {
        ArrayList arrayList = new ArrayList<>();

        // forEach on the LinkedList keeps the cards in the same order in the result.
        cardsInfo.forEach((cardInfo) -> {
            arrayList.add(cardInfo.getResults());
        });

        return arrayList;
    }
}
